package org.renratro.imbotcmds;

import java.net.HttpURLConnection;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.messages.CallFacilityNumbersResponse;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.QueryCallFacilityNumbers;
import org.renratro.commons.paucparser.messages.SetCallFacilityNumber;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility.FacilityEnum;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.Localizer;

/**
 * The user's call facility numbers (cell and home): query them and set one of them.
 */
public class At extends ImbotCommand {
    public At(FullUser user, Localizer localizer, IMUser imUser) {
        // Passes true to ImbotCommand; the IMUser argument is not kept.
        super(user, localizer, true);
    }

    /**
     * Sets the cell or home number; a missing number clears it. Work and name_or_number have no
     * number to set (400).
     */
    public void setNumber(Chat chat, SetCallFacilityNumber msg) {
        GenericResponse resp = new GenericResponse(msg.getId());
        FacilityEnum facility = msg.getCallFacility().getFacility();
        // A missing number becomes "", which is sent on to clear the number.
        String number = msg.getNumber() == null ? "" : msg.getNumber();

        // The facility is checked first, so a work or name_or_number request gets 400 even when no
        // portal is configured.
        if (facility != FacilityEnum.cell && facility != FacilityEnum.home) {
            resp.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
            resp.setResponseDetails("only the cell or home number can be set");
        } else if (s_onexURL == null) {
            setNotSupported(resp);
        } else {
            // The user's numbers change when the portal reports the change (IPOServlet).
            boolean cell = facility == FacilityEnum.cell;
            // Only the chosen number is passed and the other is null. The result of the call
            // becomes the response code.
            resp.setResponseCode(IPOServlet.setCellHomeNumbers(m_user, cell ? number : null, cell ? null : number));
        }
        sendResponse(chat, resp);
    }

    /**
     * Answers with the cell and home numbers known for the user.
     */
    public void getNumbers(Chat chat, QueryCallFacilityNumbers msg) {
        CallFacilityNumbersResponse resp = new CallFacilityNumbersResponse(msg.getId());

        // An unknown number is left out of the response rather than sent empty.
        if (m_user.getCellNum() != null) {
            resp.setCellNumber(m_user.getCellNum());
        }
        if (m_user.getHomeNum() != null) {
            resp.setHomeNumber(m_user.getHomeNum());
        }
        // Always 200, even when neither number is known.
        resp.setResponseCode(HttpURLConnection.HTTP_OK);
        sendResponse(chat, resp);
    }
}

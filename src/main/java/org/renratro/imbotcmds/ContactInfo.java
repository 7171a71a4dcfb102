package org.renratro.imbotcmds;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.messages.GetUserContactInfo;
import org.renratro.commons.paucparser.messages.GetUserContactInfoResponse;
import org.renratro.commons.paucparser.messages.complextypes.UserContactInfo;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.Localizer;

/**
 * Answers GetUserContactInfo with the contact details the bot holds for each asked JID. The
 * details are the same whoever asks, so the IM user and peer are not needed.
 */
public class ContactInfo extends ImbotCommand {
    /**
     * The request is the only state kept; the user and peer passed to the constructor are dropped.
     */
    private GetUserContactInfo m_request;

    public ContactInfo(FullUser user, Localizer localizer, GetUserContactInfo request, IMUser imUser, String peer) {
        super(user, localizer, true);
        m_request = request;
    }

    public void process(Chat chat) {
        GetUserContactInfoResponse resp = new GetUserContactInfoResponse(m_request.getId());
        // An empty JID list still gets a 200 response, with no entries.
        for (PullParsableStringType jid : m_request.getJids()) {
            // An unknown JID gets an entry with only the JID, so each asked JID has its entry.
            UserContactInfo info = resp.addNewUserContactInfo();
            info.setJid(jid.getValue());
            FullUser user = IMBot.findUser(jid.getValue());
            if (user != null) {
                info.setNickName(user.getDisplayName());
                info.setJabberId(user.getJabberId());
                // The user name is used as the work number, as Find does with extensions.
                info.setWorkVoicePhone(user.getUserName());
                info.setWorkCellPhone(user.getCellNum());
                info.setHomeVoicePhone(user.getHomeNum());
                info.setWorkEmail(user.getEmailAddress());
                info.setPhotoHash(user.getPhotoHash());
            }
        }
        // Always 200: a JID with no user shows up as an entry holding only its JID.
        resp.setResponseCode(200);
        sendResponse(chat, resp);
    }
}

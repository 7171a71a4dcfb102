/*
 * Answers a PAUC conference status query about the conference of the user the command runs for.
 * process() first lets ConfCmd.refused check the requested conference extension against the
 * response. If it does not refuse, it fills in the extension, lock state, participants and start
 * time from ConfTask, using the user's conference name, and sets 200. In both cases exactly one
 * response is sent.
 */
package org.renratro.imbotcmds;

import java.util.Collection;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.freeswitch.ConferenceMember;
import org.renratro.commons.paucparser.messages.ConferenceStatusResponse;
import org.renratro.commons.paucparser.messages.QueryConferenceStatus;
import org.renratro.sipximbot.ConfTask;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.Localizer;

/**
 * Conference status: who is in the user's own conference, whether it is locked and when it
 * began. A conference not in progress is answered with no participants and no start time.
 */
public class Who extends ImbotCommand {
    private QueryConferenceStatus m_request;

    public Who(FullUser user, Localizer localizer, QueryConferenceStatus request) {
        super(user, localizer, true);
        m_request = request;
    }

    @Override
    public void process(Chat chat) {
        ConferenceStatusResponse resp = new ConferenceStatusResponse(m_request.getId());
        // When refused returns true, nothing more is filled in here and the response is sent as
        // refused left it.
        if (!ConfCmd.refused(m_user, m_request.getConferenceExtension(), resp)) {
            String confNum = m_user.getConfNum();
            // ConfTask keys the lock state, members and start time by this name, not by the
            // conference number.
            String confName = ConfTask.getConfName(m_user);
            if (confNum != null) {
                resp.setConferenceExtension(confNum);
            }
            resp.setIsLocked(ConfTask.isLocked(confName));
            Collection<ConferenceMember> members = ConfTask.getMembers(confName);
            // Null members or a null start time leave those fields out of the reply.
            if (members != null) {
                for (ConferenceMember member : members) {
                    ConfTask.fillParticipant(resp.addNewConferenceParticipant(), member);
                }
            }
            Date startTime = ConfTask.getStartTime(confName);
            if (startTime != null) {
                // The start time is sent in UTC in the protocol format.
                resp.setStartTime(protocolDateFormat().format(startTime));
            }
            resp.setResponseCode(200);
        }
        sendResponse(chat, resp);
    }
}

/*
 * Handles seven conference-control requests by pulling out the conference extension and, for
 * single-participant requests, the participant handle, then checking support and ownership, then
 * checking that the conference and the participant exist in ConfTask's member lists, and finally
 * issuing the action to the MCU when ScopiaServer reports one in use, otherwise to the PBX through
 * IPOServlet. Each call to process sends exactly one GenericResponse echoing the request id,
 * whether the request was refused, not found or issued.
 */
package org.renratro.imbotcmds;

import java.util.Collection;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.freeswitch.ConferenceMember;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.DisconnectConferenceParticipant;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.LockConference;
import org.renratro.commons.paucparser.messages.MuteAllConferenceParticipants;
import org.renratro.commons.paucparser.messages.MuteConferenceParticipant;
import org.renratro.commons.paucparser.messages.UnlockConference;
import org.renratro.commons.paucparser.messages.UnmuteAllConferenceParticipants;
import org.renratro.commons.paucparser.messages.UnmuteConferenceParticipant;
import org.renratro.sipximbot.ConfTask;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.Localizer;
import org.renratro.sipximbot.ScopiaServer;

/**
 * Conference control: disconnect, mute or unmute a participant, mute or unmute all participants
 * but the owner, lock or unlock. Only the user's own conference can be controlled, and only while
 * it is in progress. The request is passed to the PBX (through IPOServlet) or to the MCU and
 * answered once issued; the outcome reaches the owner as a notification through ConfTask.
 */
public class ConfCmd extends ImbotCommand {
    /**
     * The parsed request; its concrete class selects both which fields are read and which action
     * is taken.
     */
    private PaucMessage m_request;

    public ConfCmd(FullUser user, Localizer localizer, PaucMessage request) {
        super(user, localizer, true);
        m_request = request;
    }

    @Override
    public void process(Chat chat) {
        GenericResponse resp = new GenericResponse(m_request.getId());
        String ext = null;
        String handle = null;
        // Mute-all, unmute-all, lock and unlock carry no handle, so handle stays null for them,
        // which later sends mute-all and unmute-all to the loop over members.
        if (m_request instanceof DisconnectConferenceParticipant) {
            ext = ((DisconnectConferenceParticipant) m_request).getConferenceExtension();
            handle = ((DisconnectConferenceParticipant) m_request).getParticipantHandle();
        } else if (m_request instanceof MuteConferenceParticipant) {
            ext = ((MuteConferenceParticipant) m_request).getConferenceExtension();
            handle = ((MuteConferenceParticipant) m_request).getParticipantHandle();
        } else if (m_request instanceof UnmuteConferenceParticipant) {
            ext = ((UnmuteConferenceParticipant) m_request).getConferenceExtension();
            handle = ((UnmuteConferenceParticipant) m_request).getParticipantHandle();
        } else if (m_request instanceof MuteAllConferenceParticipants) {
            ext = ((MuteAllConferenceParticipants) m_request).getConferenceExtension();
        } else if (m_request instanceof UnmuteAllConferenceParticipants) {
            ext = ((UnmuteAllConferenceParticipants) m_request).getConferenceExtension();
        } else if (m_request instanceof LockConference) {
            ext = ((LockConference) m_request).getConferenceExtension();
        } else if (m_request instanceof UnlockConference) {
            ext = ((UnlockConference) m_request).getConferenceExtension();
        }

        // refused fills in the response code and details itself, so the response is sent as it is.
        if (refused(m_user, ext, resp)) {
            sendResponse(chat, resp);
            return;
        }
        boolean mcu = ScopiaServer.usingScopiaMcu();
        String confNum = m_user.getConfNum();
        // ConfTask keys its members by conference name, not by the user's conference number; the
        // number is what the MCU calls take.
        String confName = ConfTask.getConfName(m_user);
        Collection<ConferenceMember> members = ConfTask.getMembers(confName);
        // Null from getMembers answers 404; an empty collection passes, and a mute-all on it mutes
        // nobody yet still answers 200.
        if (members == null) {
            resp.setResponseCode(404);
            resp.setResponseDetails("no conference in progress on " + confNum);
        } else if (handle != null && ConfTask.getMember(confName, handle) == null) {
            resp.setResponseCode(404);
            resp.setResponseDetails("participant " + handle + " not in conference " + confNum);
        } else {
            LOG.debug(m_request.getClass().getSimpleName() + " " + handle + " on conference " + confName);
            if (m_request instanceof DisconnectConferenceParticipant) {
                if (mcu) {
                    ScopiaServer.mcuDisconnectParticipant(handle, confNum);
                } else {
                    IPOServlet.CSTADisconnect(confName, handle);
                }
            } else if (m_request instanceof LockConference || m_request instanceof UnlockConference) {
                // The MCU takes the lock flag as the text True or False, the PBX as a boolean;
                // mute below follows the same split.
                boolean lock = m_request instanceof LockConference;
                if (mcu) {
                    ScopiaServer.mcuLockConference(confNum, lock ? "True" : "False");
                } else {
                    IPOServlet.CSTALock(m_user, lock);
                }
            } else if (handle != null) {
                mute(confName, confNum, handle, m_request instanceof MuteConferenceParticipant);
            } else {
                boolean muteAll = m_request instanceof MuteAllConferenceParticipants;
                for (ConferenceMember member : members) {
                    // Skipping the owner leaves the owner's own line as it is: with members owner,
                    // A and B, only A and B get a mute or unmute call.
                    if (!member.isOwner()) {
                        mute(confName, confNum, member.memberId(), muteAll);
                    }
                }
            }
            resp.setResponseCode(200);
        }
        sendResponse(chat, resp);
    }

    /**
     * Answers 501 without a one-X portal or an MCU to hold conferences, and 403 for a conference
     * other than the user's own.
     * @return whether the request was refused
     */
    static boolean refused(FullUser user, String ext, PaucGenericResponse resp) {
        // Checked first, so a setup with neither portal nor MCU answers 501 even for another
        // user's conference.
        if (s_onexURL == null && !ScopiaServer.usingScopiaMcu()) {
            setNotSupported(resp);
        } else if (ext != null && ext.length() > 0 && !ext.equals(user.getConfNum())) {
            resp.setResponseCode(403);
            resp.setResponseDetails("conference " + ext + " is not owned by " + user.getUserName());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Picks MCU or PBX on each call by asking ScopiaServer again, rather than reusing the flag
     * read in process.
     */
    private void mute(String confName, String confNum, String handle, boolean mute) {
        if (ScopiaServer.usingScopiaMcu()) {
            ScopiaServer.mcuMuteParticipant(handle, confNum, mute ? "True" : "False");
        } else {
            IPOServlet.CSTAMute(confName, handle, mute);
        }
    }
}

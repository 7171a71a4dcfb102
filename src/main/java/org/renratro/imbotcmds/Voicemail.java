/*
 * Answers the PAUC voicemail requests of one user against the one-X portal through IPOServlet;
 * each public method builds its own response, sends it on the chat and returns. Every handler
 * first goes through isSupported, which answers 501 when no portal URL is configured, and the
 * handlers that name a message then go through isValidId, which answers 400 for an id that is not
 * a non-negative number. Portal folder names are mapped to PAUC folder types by folderType, and
 * portal messages become PAUC voicemails through fillVoicemail and fillCaller. process() serves
 * listening in on or picking up a voicemail being left; it needs the request from the
 * four-argument constructor and the handle from setUUIDfromClient before it is called.
 */
package org.renratro.imbotcmds;

import com.avaya.common.csta.AVMFolderSnapshotData;
import com.avaya.common.csta.AVMSnapshotData;
import com.avaya.common.csta.VoicemailStates;

import java.net.URL;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.DeleteVoicemail;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.ListenVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.MarkVoicemailAsRead;
import org.renratro.commons.paucparser.messages.MarkVoicemailAsUnread;
import org.renratro.commons.paucparser.messages.MoveVoicemailToFolder;
import org.renratro.commons.paucparser.messages.PickupVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.QueryVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.QueryVoicemailFolderNames;
import org.renratro.commons.paucparser.messages.QueryVoicemailFolderStatus;
import org.renratro.commons.paucparser.messages.QueryVoicemailMessage;
import org.renratro.commons.paucparser.messages.VoicemailBeingLeftResponse;
import org.renratro.commons.paucparser.messages.VoicemailFolderNamesResponse;
import org.renratro.commons.paucparser.messages.VoicemailFolderStatusResponse;
import org.renratro.commons.paucparser.messages.VoicemailMessageResponse;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.messages.complextypes.Voicemail.StatusEnum;
import org.renratro.commons.paucparser.messages.complextypes.Voicemail.TypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.Voicemail.UrgencyEnum;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolder;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolderType.VoicemailFolderTypeEnum;
import org.renratro.csta.VMFoldersResponse;
import org.renratro.csta.VmMessagesResponse;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.Localizer;
import org.renratro.sipximbot.VMSession;

/**
 * The user's voice mailbox on the one-X portal: folders, messages and their state, and the
 * voicemail a caller is leaving right now (listen in or pick it up).
 */
public class Voicemail extends ImbotCommand {
    /**
     * The request process() answers. Only the four-argument constructor sets it, so process()
     * needs an object made that way.
     */
    private PaucMessage m_request;

    /**
     * The client's handle of the voicemail being left, see VMSession.getHandle().
     */
    private String m_handle;

    /**
     * Used by the query, mark, delete and move handlers, which take their request as an argument
     * instead of holding it.
     */
    public Voicemail(FullUser user, Localizer localizer) {
        super(user, localizer, true);
    }

    /**
     * For ListenVoicemailBeingLeft and PickupVoicemailBeingLeft; set the handle before process().
     */
    public Voicemail(FullUser user, Localizer localizer, PaucMessage request, IMUser imUser) {
        // Passing true makes the base class drop plain text lines, so the PAUC client gets only
        // XML replies.
        super(user, localizer, true);
        m_request = request;
    }

    /**
     * Stores the handle that process() looks the VMSession up by. If it is never set, the handle
     * stays null and process() answers 404.
     */
    public void setUUIDfromClient(String handle) {
        m_handle = handle;
    }

    /**
     * Listens in on or picks up the voicemail being left that the handle names.
     */
    @Override
    public void process(Chat chat) {
        // The response carries the request's id so the client can pair the reply with its request.
        GenericResponse resp = new GenericResponse(m_request.getId());
        if (!isSupported(chat, resp)) {
            return;
        }
        // A null handle is not looked up and is treated like an unknown session.
        VMSession session = m_handle == null ? null : VMSession.getVMSessionByHandle(m_handle);
        // The session must be on this user's mailbox, compared by user name. A handle for another
        // mailbox gets the same 404 as an unknown handle.
        if (session == null || !m_user.getUserName().equals(session.getMailbox())) {
            resp.setResponseCode(404);
            resp.setResponseDetails("no voicemail being left with handle " + m_handle);
            sendResponse(chat, resp);
            return;
        }
        CallFacility facility;
        boolean atVoipClient;
        // Any request that is not ListenVoicemailBeingLeft is cast as a pickup request. The two
        // differ only in the flag that sends the call to the VoIP client.
        if (m_request instanceof ListenVoicemailBeingLeft) {
            facility = ((ListenVoicemailBeingLeft) m_request).getCallFacility();
            atVoipClient = ((ListenVoicemailBeingLeft) m_request).getListenAtVoipClient();
        } else {
            facility = ((PickupVoicemailBeingLeft) m_request).getCallFacility();
            atVoipClient = ((PickupVoicemailBeingLeft) m_request).getPickupAtVoipClient();
        }
        // A facility naming a phone the user has no number for, e.g. cell with no cell number
        // stored, yields null or empty and is answered with 400.
        String number = facilityNumber(facility);
        if (number == null || number.length() == 0) {
            resp.setResponseCode(400);
            resp.setResponseDetails("no number for the call facility");
        } else {
            if (m_request instanceof ListenVoicemailBeingLeft) {
                IPOServlet.CSTAListen(m_user, number, atVoipClient);
            } else {
                IPOServlet.CSTAPickup(m_user, number, atVoipClient);
            }
            // 200 is set once the request has been handed to IPOServlet, whatever that call goes
            // on to do.
            resp.setResponseCode(200);
        }
        sendResponse(chat, resp);
    }

    /**
     * The phone asked for, else the work phone.
     */
    private String facilityNumber(CallFacility facility) {
        // An unset facility means the work phone, whose number is the user name.
        if (!facility.isSet()) {
            return m_user.getUserName();
        }
        // The default branch covers work and any other facility value.
        switch (facility.getFacility()) {
        case cell:
            return m_user.getCellNum();
        case home:
            return m_user.getHomeNum();
        case name_or_number:
            return facility.getNameOrNumber();
        default:
            return m_user.getUserName();
        }
    }

    public void queryVMBeingLeft(Chat chat, QueryVoicemailBeingLeft msg) {
        VoicemailBeingLeftResponse resp = new VoicemailBeingLeftResponse(msg.getId());
        if (!isSupported(chat, resp)) {
            return;
        }
        // With several voicemails being left on this mailbox, the one that started last is
        // reported. For example, sessions started at 10:00:05 and 10:00:20 give the 10:00:20 one.
        VMSession newest = null;
        for (VMSession session : VMSession.getVMSessions(m_user.getUserName())) {
            if (newest == null || session.getStart().after(newest.getStart())) {
                newest = session;
            }
        }
        // An empty session list leaves newest null, which is answered with 404.
        if (newest == null) {
            resp.setResponseCode(404);
            resp.setResponseDetails("no voicemail being left");
        } else {
            // VMSession tells whether the caller is internal, while fillCaller takes the opposite
            // flag, so it is negated here.
            fillCaller(resp.getCallableUserDetails(), newest.getCallerNumber(), newest.getCallerName(),
                    !newest.isInternal());
            // The client passes this handle back later, and it reaches process() through
            // setUUIDfromClient.
            resp.setVoicemailHandle(newest.getHandle());
            resp.setResponseCode(200);
        }
        sendResponse(chat, resp);
    }

    public void queryFolderNames(Chat chat, QueryVoicemailFolderNames msg) {
        VoicemailFolderNamesResponse resp = new VoicemailFolderNamesResponse(msg.getId());
        if (!isSupported(chat, resp)) {
            return;
        }
        VMFoldersResponse folders = IPOServlet.queryFolderNames(m_user, msg.getLocale());
        // the query has waited for the folder snapshot already: 408 when it did not come
        if (folders.getHttpResult() == 200) {
            for (AVMFolderSnapshotData data : folders.getFolders()) {
                VoicemailFolderTypeEnum type = folderType(data.getFolderName());
                // folders that PAUC has no type for are left out
                if (type != null) {
                    VoicemailFolder folder = resp.addNewVoicemailFolder();
                    folder.setName(data.getFolderName());
                    folder.getVoicemailFolderType().setVoicemailFolderType(type);
                }
            }
        }
        // The portal's HTTP result becomes the PAUC response code. A failure code is therefore
        // answered with an empty folder list.
        resp.setResponseCode(folders.getHttpResult());
        sendResponse(chat, resp);
    }

    public void queryFolderStatus(Chat chat, QueryVoicemailFolderStatus msg) {
        VoicemailFolderStatusResponse resp = new VoicemailFolderStatusResponse(msg.getId());
        if (!isSupported(chat, resp)) {
            return;
        }
        VoicemailFolderTypeEnum type = msg.getVoicemailFolderType().getVoicemailFolderType();
        // The requested folder type is echoed in the reply even when the portal query fails.
        resp.getVoicemailFolderType().setVoicemailFolderType(type);
        // All of the mailbox's messages are fetched, and only those whose portal folder maps to
        // the requested type are kept.
        VmMessagesResponse messages = IPOServlet.queryVmMessages(m_user);
        if (messages.getHttpResult() == 200) {
            for (AVMSnapshotData data : messages.getMessages()) {
                if (folderType(data.getFolderName()) == type) {
                    fillVoicemail(resp.addNewVoicemail(), data, type, msg.getServerHostPort());
                }
            }
        }
        resp.setResponseCode(messages.getHttpResult());
        sendResponse(chat, resp);
    }

    public void queryVoicemailMessage(Chat chat, QueryVoicemailMessage msg) {
        VoicemailMessageResponse resp = new VoicemailMessageResponse(msg.getId());
        // isValidId sends its own 400 reply, so these handlers return without sending a second
        // one.
        if (!isSupported(chat, resp) || !isValidId(chat, resp, msg.getVoicemailId())) {
            return;
        }
        // This parse cannot throw here, because isValidId has already parsed the same string.
        long id = Long.parseLong(msg.getVoicemailId());
        VmMessagesResponse messages = IPOServlet.queryVmMessages(m_user);
        int code = messages.getHttpResult();
        if (code == 200) {
            // The code starts at 404 and becomes 200 only when a message with this id is found. A
            // portal failure keeps the portal's own code.
            code = 404;
            for (AVMSnapshotData data : messages.getMessages()) {
                // Ids are compared as numbers, so "00000042" and "42" name the same message.
                if (data.getMessageId() == id) {
                    VoicemailFolderTypeEnum type = folderType(data.getFolderName());
                    // A message in a folder with no PAUC type gets the folder type the client
                    // sent.
                    if (type == null) {
                        type = msg.getVoicemailFolderType().getVoicemailFolderType();
                    }
                    resp.getVoicemailFolderType().setVoicemailFolderType(type);
                    fillVoicemail(resp.getVoicemail(), data, type, msg.getServerHostPort());
                    code = 200;
                    break;
                }
            }
        }
        resp.setResponseCode(code);
        sendResponse(chat, resp);
    }

    public void markHeard(Chat chat, MarkVoicemailAsRead msg) {
        GenericResponse resp = new GenericResponse(msg.getId());
        if (isSupported(chat, resp) && isValidId(chat, resp, msg.getVoicemailId())) {
            // The flag passed to changeMessageState is false here and true in markUnheard; the
            // portal's result becomes the reply code.
            resp.setResponseCode(IPOServlet.changeMessageState(m_user, msg.getVoicemailId(), false));
            sendResponse(chat, resp);
        }
    }

    public void markUnheard(Chat chat, MarkVoicemailAsUnread msg) {
        GenericResponse resp = new GenericResponse(msg.getId());
        if (isSupported(chat, resp) && isValidId(chat, resp, msg.getVoicemailId())) {
            resp.setResponseCode(IPOServlet.changeMessageState(m_user, msg.getVoicemailId(), true));
            sendResponse(chat, resp);
        }
    }

    public void deletePermanent(Chat chat, DeleteVoicemail msg) {
        GenericResponse resp = new GenericResponse(msg.getId());
        if (isSupported(chat, resp) && isValidId(chat, resp, msg.getVoicemailId())) {
            // The portal's result code is returned to the client as it is.
            resp.setResponseCode(IPOServlet.deleteMessage(m_user, msg.getVoicemailId()));
            sendResponse(chat, resp);
        }
    }

    /**
     * The destination folder id is a folder type (inbox, saved, deleted...).
     */
    public void move(Chat chat, MoveVoicemailToFolder msg) {
        GenericResponse resp = new GenericResponse(msg.getId());
        if (isSupported(chat, resp) && isValidId(chat, resp, msg.getVoicemailId())) {
            // The destination is checked with the same mapping used for portal folder names, so
            // "Call Recordings" passes as call_recordings while a name with no matching type gets
            // 400.
            if (folderType(msg.getDestinationFolderId()) == null) {
                resp.setResponseCode(400);
                resp.setResponseDetails("unknown folder " + msg.getDestinationFolderId());
            } else {
                // The destination is passed to the portal as the client wrote it, not as the
                // mapped type.
                resp.setResponseCode(IPOServlet.moveMessage(m_user, msg.getVoicemailId(),
                        msg.getDestinationFolderId()));
            }
            sendResponse(chat, resp);
        }
    }

    /**
     * Without a one-X portal the reply is sent here with 501.
     */
    private boolean isSupported(Chat chat, PaucGenericResponse resp) {
        // s_onexURL is read once, when ImbotCommand is loaded, from the configuration.
        if (s_onexURL != null) {
            return true;
        }
        setNotSupported(resp);
        sendResponse(chat, resp);
        return false;
    }

    /**
     * @return the PAUC type of a portal folder ("Inbox" is inbox), or null
     */
    private static VoicemailFolderTypeEnum folderType(String folderName) {
        if (folderName == null) {
            return null;
        }
        try {
            // The name is trimmed, lowercased and spaces become underscores, e.g. "Call
            // Recordings" gives call_recordings. A name with no matching constant throws
            // IllegalArgumentException and maps to null.
            VoicemailFolderTypeEnum type = VoicemailFolderTypeEnum.valueOf(
                    folderName.trim().toLowerCase().replace(' ', '_'));
            // NOT_INITIALIZED is not a real folder and is handled like an unknown name.
            return type == VoicemailFolderTypeEnum.NOT_INITIALIZED ? null : type;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void fillVoicemail(org.renratro.commons.paucparser.messages.complextypes.Voicemail voicemail,
            AVMSnapshotData data, VoicemailFolderTypeEnum folder, String serverHostPort) {
        TypeEnum type;
        // Only the two recordings folders give callRecording; every other folder gives voicemail.
        if (folder == VoicemailFolderTypeEnum.call_recordings || folder == VoicemailFolderTypeEnum.conf_recordings) {
            type = TypeEnum.callRecording;
        } else {
            type = TypeEnum.voicemail;
        }
        // The id is zero-padded to at least eight digits, e.g. 42 becomes "00000042". isValidId
        // and the numeric comparison accept this form back.
        String id = String.format("%08d", data.getMessageId());
        voicemail.setId(id);
        voicemail.setType(type);
        voicemail.setDuration(data.getDuration());
        // Only STATE_OLD counts as read; every other state is reported as unread.
        if (data.getState() == VoicemailStates.STATE_OLD) {
            voicemail.setStatus(StatusEnum.read);
        } else {
            voicemail.setStatus(StatusEnum.unread);
        }
        // The portal's urgency is not read; every voicemail is reported as normal.
        voicemail.setUrgency(UrgencyEnum.normal);
        // The portal timestamp is turned into a Date and printed in the protocol format in UTC.
        voicemail.setTimestamp(protocolDateFormat().format(data.getTimestamp().toGregorianCalendar().getTime()));
        CallableUserDetails details = voicemail.getCallableUserDetails();
        fillCaller(details, data.getCallingNumber(), data.getCallerName(), data.isExternal());
        // The subject is the caller name fillCaller settled on, which may be the localized
        // "withheld" or "external" text.
        voicemail.setSubject(details.getName());
        // For example, user 201 and message 42 give the portal base followed by
        // "/voicemail/message?userExtension=201&messageId=00000042".
        voicemail.setLink(link(serverHostPort) + "/voicemail/message?userExtension="
                + m_user.getUserName() + "&messageId=" + id);
    }

    /**
     * The portal's URL, with the host and port the client reaches it at when the client gave them.
     */
    private static String link(String serverHostPort) {
        // Without a host and port from the client, the configured portal URL is used as it is.
        if (serverHostPort == null) {
            return s_onexURL;
        }
        try {
            URL url = new URL(s_onexURL);
            return url.getProtocol() + "://" + serverHostPort + url.getPath();
        } catch (Exception e) {
            // A configured URL that cannot be parsed is returned unchanged.
            return s_onexURL;
        }
    }

    /**
     * Caller details as the call log shows them; a caller without number is withheld.
     */
    private void fillCaller(CallableUserDetails details, String number, String name, boolean external) {
        if (number == null) {
            // A null number becomes empty so that the length checks below never see null.
            number = "";
        }
        details.setExtension(number);
        details.setIsLocal(!external);
        // No name and no number gives "withheld". No name but a number gives the "external" text
        // for an external caller, and the number itself for an internal one.
        if ((name == null || name.length() == 0) && number.length() == 0) {
            name = localize("withheld");
        } else if (name == null || name.length() == 0) {
            name = external ? localize("external") : number;
        }
        details.setName(name);
        // The SIP address and the IM details need a number. IM id and photo are looked up only for
        // internal callers, because the lookup searches the local user list.
        if (number.length() > 0) {
            details.setSipId(extensionToUrl(number));
            if (!external) {
                updateJidAndPhotoHash(details, number);
            }
        }
    }
}

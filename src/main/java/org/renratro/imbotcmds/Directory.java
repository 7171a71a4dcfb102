/*
 * Dispatches one directory request by its class: GetDirectoryDeltas goes to getDeltas,
 * QueryCurrentDirectoryVersion is answered inline, and every other request falls to
 * personalDirectory, which treats it as a get, add, modify or delete of a personal contact. The
 * corporate side reads from the DirectoryManager that directoryManager picks. That is SCS when
 * s_onexURL is null, and IPOFFICE only once IPOServlet has a client session. Corporate entries and
 * portal contacts both reach the client through fillRecord, the contacts after conversion to
 * SerializableDirectoryEntry. Each branch sends one response on the chat.
 */
package org.renratro.imbotcmds;

import com.avaya.common.openapi.DirectoryContact;
import com.avaya.common.openapi.DirectorySearchResponse;

import java.net.HttpURLConnection;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.AddPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.CurrentDirectoryVersionResponse;
import org.renratro.commons.paucparser.messages.DeletePersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.DirectoryDeltasResponse;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.GetDirectoryDeltas;
import org.renratro.commons.paucparser.messages.GetPersonalDirectory;
import org.renratro.commons.paucparser.messages.ModifyPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.PersonalDirectoryResponse;
import org.renratro.commons.paucparser.messages.QueryCurrentDirectoryVersion;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryType.DirectoryTypeEnum;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.Localizer;
import org.renratro.sipximbot.UserState;
import org.renratro.sipximbot.directory.DirectoryManager;
import org.renratro.sipximbot.directory.SerializableDirectoryEntry;

/*
 * Corporate directory deltas and version, and the user's personal directory. The corporate
 * directory comes from DirectoryManager's snapshots; the personal directory lives on the one-X
 * portal, so without one it answers 501.
 */
public class Directory extends ImbotCommand {
    /**
     * The request this command answers; its class decides the branch taken in process and in
     * personalDirectory.
     */
    private PaucMessage m_request;

    public Directory(FullUser user, Localizer localizer, PaucMessage request) {
        super(user, localizer, true);
        m_request = request;
    }

    @Override
    public void process(Chat chat) {
        if (m_request instanceof GetDirectoryDeltas) {
            getDeltas(chat, (GetDirectoryDeltas) m_request);
        } else if (m_request instanceof QueryCurrentDirectoryVersion) {
            CurrentDirectoryVersionResponse resp = new CurrentDirectoryVersionResponse(m_request.getId());
            // The personal version comes from the per-user counter in UserState, keyed by user
            // name; any other directory type is taken as the corporate one.
            if (((QueryCurrentDirectoryVersion) m_request).getDirectoryType().getDirectoryType() == DirectoryTypeEnum.personal) {
                resp.setVersion(UserState.getInstance().getPersonalDirectoryVersion(m_user.getUserName()));
            } else {
                DirectoryManager dm = directoryManager();
                // With no manager yet, the version is reported as 0 instead of an error, and the
                // response is still 200.
                resp.setVersion(dm == null ? 0 : dm.getCurrentVersion());
            }
            resp.setResponseCode(HttpURLConnection.HTTP_OK);
            sendResponse(chat, resp);
        } else {
            personalDirectory(chat);
        }
    }

    /**
     * On the one-X portal the manager is started by IPOServlet once logged in; a request before
     * that must not start it, as it would then fetch nothing until the directory next changes.
     */
    private DirectoryManager directoryManager() {
        // A null s_onexURL means there is no one-X portal, so the SCS directory is used without
        // further checks.
        if (s_onexURL == null) {
            return DirectoryManager.getInstance(DirectoryManager.SCS);
        }
        return IPOServlet.getClientSessionId() == null ? null : DirectoryManager.getInstance(DirectoryManager.IPOFFICE);
    }

    private void getDeltas(Chat chat, GetDirectoryDeltas req) {
        DirectoryDeltasResponse resp = new DirectoryDeltasResponse(req.getId());
        DirectoryManager dm = directoryManager();
        // Asks for the changes since the client's base version; a null manager goes down the same
        // not-ready path as an unsuccessful result.
        DirectoryManager.DeltasResult result = dm == null ? null : dm.getDeltas(req.getBaseVersion());
        if (result == null || !result.isSuccess()) {
            // no snapshot yet
            resp.setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE);
            resp.setResponseDetails("directory not ready");
            sendResponse(chat, resp);
            return;
        }
        // Version, resync flag and counts are set even for summaryOnly, so the client learns the
        // size of the change without receiving the records.
        resp.setCurrentVersion(result.getServerDirectoryVersion());
        resp.setFullResync(result.isFullResync());
        resp.setNumAdd(result.getAddedEntries().size());
        resp.setNumDelete(result.getDeletedEntries().size());
        if (!req.getSummaryOnly()) {
            for (SerializableDirectoryEntry entry : result.getAddedEntries()) {
                fillRecord(resp.addNewDirectoryRecord(), entry);
            }
            for (SerializableDirectoryEntry entry : result.getDeletedEntries()) {
                // Deleted entries are sent only as ids, cast from long to int as in fillRecord.
                resp.addNewRecordsToDelete().setValue((int) entry.getId());
            }
        }
        resp.setResponseCode(HttpURLConnection.HTTP_OK);
        sendResponse(chat, resp);
    }

    private void personalDirectory(Chat chat) {
        PaucGenericResponse resp;
        // The response class is chosen before the portal check, so even the not-supported reply
        // has the type that matches the request.
        if (m_request instanceof GetPersonalDirectory) {
            resp = new PersonalDirectoryResponse(m_request.getId());
        } else {
            resp = new GenericResponse(m_request.getId());
        }
        if (s_onexURL == null) {
            setNotSupported(resp);
        } else if (m_request instanceof GetPersonalDirectory) {
            // A null result from the portal is answered 500 with no records.
            DirectorySearchResponse dir = IPOServlet.getDirectory(m_user);
            if (dir == null) {
                resp.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
            } else {
                PersonalDirectoryResponse personal = (PersonalDirectoryResponse) resp;
                // Each portal contact is converted by DirectoryManager, so personal and corporate
                // records are filled by the same fillRecord.
                for (DirectoryContact contact : dir.getList().getContact()) {
                    fillRecord(personal.addNewDirectoryRecord(), DirectoryManager.getNewSerializableDirectoryEntry(contact));
                }
                // The reply carries the same per-user version that QueryCurrentDirectoryVersion
                // reports for the personal type, so the two requests agree.
                personal.setVersion(UserState.getInstance().getPersonalDirectoryVersion(m_user.getUserName()));
                resp.setResponseCode(HttpURLConnection.HTTP_OK);
            }
        } else if (m_request instanceof AddPersonalDirectoryContact) {
            // Add, modify and delete pass the portal's result code straight through as the
            // response code.
            resp.setResponseCode(IPOServlet.addPersonalDirectoryContact(m_user, (AddPersonalDirectoryContact) m_request));
        } else if (m_request instanceof ModifyPersonalDirectoryContact) {
            resp.setResponseCode(IPOServlet.modifyPersonalDirectoryContact(m_user, (ModifyPersonalDirectoryContact) m_request));
        } else {
            // Any request not matched above is cast to DeletePersonalDirectoryContact here.
            resp.setResponseCode(IPOServlet.deletePersonalDirectoryContact(m_user, (DeletePersonalDirectoryContact) m_request));
        }
        sendResponse(chat, resp);
    }

    /**
     * Copies each field of the entry into the protocol record; ids are cast from long to int, and
     * the personal email goes into the record's home email.
     */
    private static void fillRecord(DirectoryRecord record, SerializableDirectoryEntry entry) {
        record.setFullName(entry.getFullName());
        record.setFirstName(entry.getFirstName());
        record.setLastName(entry.getLastName());
        record.setId((int) entry.getId());
        record.setPersonalId((int) entry.getPersonalId());
        record.setPrimPhone(entry.getPrimaryPhone());
        record.setWorkPhone(entry.getWorkPhone());
        record.setHomePhone(entry.getHomePhone());
        record.setOtherPhone(entry.getOtherPhone());
        record.setMobilePhone(entry.getMobilePhone());
        record.setPrimEmail(entry.getPrimaryEmail());
        record.setWorkEmail(entry.getWorkEmail());
        record.setHomeEmail(entry.getPersonalEmail());
        record.setOtherEmail(entry.getOtherEmail());
        record.setWebConfUrl(entry.getWebConfUrl());
        record.setGroupIds(entry.getGroupIds());
        record.setXmppIds(entry.getXmppIds());
    }
}

/*
 * Tests voicemail folder, message and being-left requests against one test bed loaded from
 * stubs/onex-data.xml and shared by the whole class. request stamps each message with a unique id,
 * code and folder send as Alice and unwrap the reply, and assertNotified waits on the bed for the
 * next status-change notification. mailboxIsReadAndChangedOnThePortal moves and deletes messages,
 * so mailbox state carries over between tests. The static s_dropEvents flag is set only inside a
 * try whose finally clears it.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.avaya.common.csta.AVMMessageLeaveInProgressEvent;
import com.avaya.common.csta.DeviceID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.DeleteVoicemail;
import org.renratro.commons.paucparser.messages.ListenVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.MarkVoicemailAsRead;
import org.renratro.commons.paucparser.messages.MarkVoicemailAsUnread;
import org.renratro.commons.paucparser.messages.MoveVoicemailToFolder;
import org.renratro.commons.paucparser.messages.NotifyVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.NotifyVoicemailMessageStatusChanged;
import org.renratro.commons.paucparser.messages.NotifyVoicemailMessageStatusChanged.ChangeTypeEnum;
import org.renratro.commons.paucparser.messages.NotifyVoicemailNoLongerBeingLeft;
import org.renratro.commons.paucparser.messages.PickupVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.QueryVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.QueryVoicemailFolderNames;
import org.renratro.commons.paucparser.messages.QueryVoicemailFolderStatus;
import org.renratro.commons.paucparser.messages.QueryVoicemailMessage;
import org.renratro.commons.paucparser.messages.VoicemailBeingLeftResponse;
import org.renratro.commons.paucparser.messages.VoicemailFolderNamesResponse;
import org.renratro.commons.paucparser.messages.VoicemailFolderStatusResponse;
import org.renratro.commons.paucparser.messages.VoicemailMessageResponse;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility.FacilityEnum;
import org.renratro.commons.paucparser.messages.complextypes.Voicemail.StatusEnum;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolder;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolderType.VoicemailFolderTypeEnum;

public class VoicemailTest {
    private static final String ALICE = "alice@localhost";
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    private static OneXTestBed s_bed;
    private static int s_id;

    @BeforeClass
    public static void setUp() throws Exception {
        s_bed = new OneXTestBed(s_folder.getRoot(), new File("stubs/onex-data.xml"));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        s_bed.stop();
    }

    /**
     * Generic so the caller keeps the concrete type for its setters; ids run "vm1", "vm2", …
     * across all tests.
     */
    private static <T extends PaucMessage> T request(T msg) {
        msg.setId("vm" + ++s_id);
        return msg;
    }

    private static int code(PaucMessage request) throws Exception {
        return ((PaucGenericResponse) s_bed.request(ALICE, request)).getResponseCode();
    }

    /**
     * Asks for the status of one folder type as Alice and returns the typed response.
     */
    private static VoicemailFolderStatusResponse folder(VoicemailFolderTypeEnum type) throws Exception {
        QueryVoicemailFolderStatus query = request(new QueryVoicemailFolderStatus());
        query.getVoicemailFolderType().setVoicemailFolderType(type);
        return (VoicemailFolderStatusResponse) s_bed.request(ALICE, query);
    }

    /**
     * Waits for the next message-status notification and checks its change type and its voicemail
     * id, which arrives zero-padded.
     */
    private static void assertNotified(ChangeTypeEnum change, String id) throws Exception {
        NotifyVoicemailMessageStatusChanged notification = s_bed.await(null, NotifyVoicemailMessageStatusChanged.class);
        assertEquals(change, notification.getChangeType());
        assertEquals(id, notification.getVoicemailId());
    }

    @Test
    public void mailboxIsReadAndChangedOnThePortal() throws Exception {
        QueryVoicemailFolderNames names = request(new QueryVoicemailFolderNames());
        names.setLocale("en");
        VoicemailFolderNamesResponse folders = (VoicemailFolderNamesResponse) s_bed.request(ALICE, names);
        assertEquals(200, folders.getResponseCode());
        // Each folder becomes "name=type" in reply order, so one string comparison checks both
        // names and order.
        List<String> found = new ArrayList<String>();
        for (VoicemailFolder folder : folders.getVoicemailFolders()) {
            found.add(folder.getName() + "=" + folder.getVoicemailFolderType().getVoicemailFolderType());
        }
        // the portal's "Old" folder has no PAUC type
        assertEquals("[Inbox=inbox, Saved=saved]", found.toString());

        VoicemailFolderStatusResponse inbox = folder(VoicemailFolderTypeEnum.inbox);
        assertEquals(200, inbox.getResponseCode());
        // The inbox starts with two messages; the first is Bob's, the second is from a caller who
        // is not local.
        assertEquals(2, inbox.getVoicemails().size());
        org.renratro.commons.paucparser.messages.complextypes.Voicemail fromBob = inbox.getVoicemails().get(0);
        // Ids are answered as eight zero-padded digits: "101" becomes "00000101". Requests below
        // use both forms, padded at the mark-read and unpadded elsewhere, while notifications are
        // always padded.
        assertEquals("00000101", fromBob.getId());
        assertEquals(StatusEnum.unread, fromBob.getStatus());
        assertEquals("04-05-2026 09:15:00 +0000", fromBob.getTimestamp());
        assertEquals("Bob Baker", fromBob.getCallableUserDetails().getName());
        assertEquals("bob@localhost", fromBob.getCallableUserDetails().getImId());
        assertFalse(inbox.getVoicemails().get(1).getCallableUserDetails().getIsLocal());

        QueryVoicemailMessage one = request(new QueryVoicemailMessage());
        one.getVoicemailFolderType().setVoicemailFolderType(VoicemailFolderTypeEnum.saved);
        // Message 103 is looked up in the saved folder and its subject is the caller's name.
        one.setVoicemailId("103");
        VoicemailMessageResponse saved = (VoicemailMessageResponse) s_bed.request(ALICE, one);
        assertEquals(200, saved.getResponseCode());
        assertEquals("Carol Cole", saved.getVoicemail().getSubject());
        one = request(new QueryVoicemailMessage());
        one.getVoicemailFolderType().setVoicemailFolderType(VoicemailFolderTypeEnum.inbox);
        // An id not in the inbox answers 404.
        one.setVoicemailId("999");
        assertEquals(404, code(one));

        MarkVoicemailAsRead read = request(new MarkVoicemailAsRead());
        read.setVoicemailId("00000101");
        assertEquals(200, code(read));
        assertNotified(ChangeTypeEnum.Read, "00000101");
        MarkVoicemailAsUnread unread = request(new MarkVoicemailAsUnread());
        unread.setVoicemailId("101");
        assertEquals(200, code(unread));
        assertNotified(ChangeTypeEnum.Unread, "00000101");

        // Moving 101 to saved is notified with change type Unread, and the saved folder then holds
        // two messages.
        MoveVoicemailToFolder move = request(new MoveVoicemailToFolder());
        move.setVoicemailId("101");
        move.setDestinationFolderId("saved");
        assertEquals(200, code(move));
        assertNotified(ChangeTypeEnum.Unread, "00000101");
        assertEquals(2, folder(VoicemailFolderTypeEnum.saved).getVoicemails().size());
        // With 101 moved and 102 deleted, the inbox is left empty.
        DeleteVoicemail delete = request(new DeleteVoicemail());
        delete.setVoicemailId("102");
        assertEquals(200, code(delete));
        assertNotified(ChangeTypeEnum.Deleted, "00000102");
        assertTrue(folder(VoicemailFolderTypeEnum.inbox).getVoicemails().isEmpty());
    }

    @Test
    public void voicemailBeingLeftIsShownListenedToAndPickedUp() throws Exception {
        // The event is built as if 203 (Carol) were leaving a message on extension 201, under
        // monitor reference "x7".
        AVMMessageLeaveInProgressEvent leaving = new AVMMessageLeaveInProgressEvent();
        leaving.targetDevice = new DeviceID();
        leaving.targetDevice.setValue("201");
        leaving.callingDevice = new DeviceID();
        leaving.callingDevice.setValue("203");
        leaving.callerName = "Carol Cole";
        leaving.monitorCrossRefID = "x7";
        leaving.messageLeaveInProgress = true;
        // the client's PAUC resource is known once it has sent a request
        assertEquals(404, code(request(new QueryVoicemailBeingLeft())));
        // Sent only after Alice's client has issued a request, so the bot knows its resource; the
        // notification maps the caller to Carol's IM address.
        s_bed.pbxEvent("201", leaving);
        NotifyVoicemailBeingLeft notification = s_bed.await(null, NotifyVoicemailBeingLeft.class);
        assertEquals("carol@localhost", notification.getCallableUserDetails().getImId());

        // A query now returns the same handle as the notification.
        VoicemailBeingLeftResponse query = (VoicemailBeingLeftResponse) s_bed.request(ALICE,
                request(new QueryVoicemailBeingLeft()));
        assertEquals(200, query.getResponseCode());
        assertEquals(notification.getVoicemailHandle(), query.getVoicemailHandle());
        assertEquals("Carol Cole", query.getCallableUserDetails().getName());

        ListenVoicemailBeingLeft listen = request(new ListenVoicemailBeingLeft());
        listen.setVoicemailHandle(query.getVoicemailHandle());
        assertEquals(200, code(listen));
        PickupVoicemailBeingLeft pickup = request(new PickupVoicemailBeingLeft());
        // An unknown handle answers 404.
        pickup.setVoicemailHandle("no-such-handle");
        assertEquals(404, code(pickup));
        // another user's client can't take it either
        pickup = request(new PickupVoicemailBeingLeft());
        pickup.setVoicemailHandle(query.getVoicemailHandle());
        // Bob's client gets 404 for Alice's valid handle.
        assertEquals(404, ((PaucGenericResponse) s_bed.request("bob@localhost", pickup)).getResponseCode());
        pickup = request(new PickupVoicemailBeingLeft());
        pickup.setVoicemailHandle(query.getVoicemailHandle());
        // The cell facility is chosen; a 200 answer is followed by a no-longer-being-left
        // notification for the same handle.
        pickup.getCallFacility().setFacility(FacilityEnum.cell);
        assertEquals(200, code(pickup));
        NotifyVoicemailNoLongerBeingLeft done = s_bed.await(null, NotifyVoicemailNoLongerBeingLeft.class);
        assertEquals(query.getVoicemailHandle(), done.getVoicemailHandle());
    }

    @Test
    public void badIdsAndMissingSnapshotsAreAnswered() throws Exception {
        MarkVoicemailAsRead read = request(new MarkVoicemailAsRead());
        // A non-numeric voicemail id is rejected with 400.
        read.setVoicemailId("abc");
        assertEquals(400, code(read));

        // While events are dropped the folder query times out with 408; the finally clears the
        // flag so other tests are unaffected.
        OneXTestBed.s_dropEvents = true;
        try {
            assertEquals(408, folder(VoicemailFolderTypeEnum.inbox).getResponseCode());
        } finally {
            OneXTestBed.s_dropEvents = false;
        }
    }
}

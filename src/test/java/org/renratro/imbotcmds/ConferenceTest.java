/*
 * Drives conference control end to end: each test has ALICE invite extension 202 through
 * OneXTestBed, then checks the PAUC replies, the notifications the client receives and the
 * conference state kept in ConfTask. Requests go out with m_bed.request, and notifications are
 * picked up with m_bed.await, so a test reads its notifications in the order the portal posts
 * them. ConfTask holds conference membership in static state, so tearDown removes every remaining
 * member before stopping the bed. Request ids come from the m_id counter, and each message in a
 * test gets a new id.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.freeswitch.ConferenceMember;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.ConferenceStatusResponse;
import org.renratro.commons.paucparser.messages.DisconnectConferenceParticipant;
import org.renratro.commons.paucparser.messages.InviteToConference;
import org.renratro.commons.paucparser.messages.LockConference;
import org.renratro.commons.paucparser.messages.MuteConferenceParticipant;
import org.renratro.commons.paucparser.messages.NotifyActiveConferenceTalkerChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceLockStatusChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceParticipantMuteStateChanged;
import org.renratro.commons.paucparser.messages.NotifyParticipantEnteredConference;
import org.renratro.commons.paucparser.messages.NotifyParticipantLeftConference;
import org.renratro.commons.paucparser.messages.QueryConferenceStatus;
import org.renratro.commons.paucparser.messages.UnlockConference;
import org.renratro.sipximbot.ConfTask;
import org.renratro.sipximbot.IPOServlet;

import com.avaya.common.csta.EventCause;
import com.avaya.common.wstransfer.extensions.conferencing.ConferenceActiveSpeakerEvent;
import com.avaya.common.wstransfer.extensions.conferencing.ConferenceLockedEvent;

/**
 * Alice (201) owns conference 6201 "alice_conf" and invites Bob (202) into it; the one-X portal
 * stand-in runs the conference and reports it back.
 */
public class ConferenceTest {
    private static final String ALICE = "alice@localhost";
    private static final String CONF = "alice_conf";

    /**
     * A fresh temporary root for each test's bed files, deleted by JUnit after the test.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    private OneXTestBed m_bed;
    /**
     * JUnit 4 makes a new instance per test, so the counter starts at 0 in every test and,
     * pre-incremented, first yields 1.
     */
    private int m_id;

    @Before
    public void setUp() throws Exception {
        // A new bed per test from the same data file, so every test starts from the portal state
        // that file describes.
        m_bed = new OneXTestBed(m_folder.getRoot(), new File("stubs/onex-data.xml"));
    }

    @After
    public void tearDown() throws Exception {
        // ConfTask membership is static and outlives the test instance; deleting each member here
        // keeps one test's participants out of the next.
        Collection<ConferenceMember> members = ConfTask.getMembers(CONF);
        // getMembers can give null, as lastMemberLeavingEndsTheConference asserts once the last
        // member has left, so the loop is guarded.
        if (members != null) {
            for (ConferenceMember member : members) {
                ConfTask.getInstance().memberDeleted(CONF, member.memberId());
            }
        }
        // The bed is stopped only after the members are cleared.
        m_bed.stop();
    }

    /** Invites Bob; returns his handle in the conference. */
    private String inviteBob() throws Exception {
        // The 200 is checked before waiting, so a refused invite fails here and not later in
        // await.
        InviteToConference invite = new InviteToConference(String.valueOf(++m_id));
        invite.setUserToInvite("202");
        assertEquals(200, ((PaucGenericResponse) m_bed.request(ALICE, invite)).getResponseCode());
        // The handle comes from the entered notification; later controls address the participant
        // by this handle, not by extension or SIP id.
        NotifyParticipantEnteredConference entered = m_bed.await(null, NotifyParticipantEnteredConference.class);
        // 6201 is the conference extension in the data file; the SIP id is the invited extension
        // 202 at localhost.
        assertEquals("6201", entered.getConferenceExtension());
        assertEquals("202@localhost", entered.getConferenceParticipant().getSipId());
        return entered.getConferenceParticipant().getHandle();
    }

    private int control(PaucMessage request) throws Exception {
        // Returns only the generic response code; the request's reply must be a
        // PaucGenericResponse or the cast throws.
        return ((PaucGenericResponse) m_bed.request(ALICE, request)).getResponseCode();
    }

    private int mute(String handle) throws Exception {
        // Each mute gets a fresh id; the code is returned so callers can assert 200 or 404.
        MuteConferenceParticipant mute = new MuteConferenceParticipant(String.valueOf(++m_id));
        mute.setParticipantHandle(handle);
        return control(mute);
    }

    private static String conferenceId() throws Exception {
        // Calls the servlet's private static confNameToGid through reflection, so events built in
        // a test carry the same conference id the servlet derives from CONF.
        Method gid = IPOServlet.class.getDeclaredMethod("confNameToGid", String.class);
        gid.setAccessible(true);
        return (String) gid.invoke(null, CONF);
    }

    @Test
    public void portalEventsReachTheOwner() throws Exception {
        String bob = inviteBob();
        // An active-speaker event from the PBX naming the invited handle must reach the owner as a
        // talker-changed notification for that handle, marked talking.
        ConferenceActiveSpeakerEvent speaker = new ConferenceActiveSpeakerEvent();
        speaker.conferenceId = conferenceId();
        speaker.activeSpeakerParticipantId = bob;
        m_bed.pbxEvent("conference", speaker);
        NotifyActiveConferenceTalkerChanged talker = m_bed.await(null, NotifyActiveConferenceTalkerChanged.class);
        assertEquals(bob, talker.getConferenceParticipant().getHandle());
        assertTrue(talker.getConferenceParticipant().getIsTalking());
    }

    @Test
    public void controlsActAtThePortal() throws Exception {
        String bob = inviteBob();
        assertEquals(200, mute(bob));
        // A successful mute is followed by a mute-state notification naming the same handle with
        // the muted flag set.
        NotifyConferenceParticipantMuteStateChanged muted =
                m_bed.await(null, NotifyConferenceParticipantMuteStateChanged.class);
        assertEquals(bob, muted.getConferenceParticipant().getHandle());
        assertTrue(muted.getConferenceParticipant().getIsMuted());
        // a handle that is not in the conference
        assertEquals(404, mute("no-such-participant"));

        // A lock is both reported to the client and recorded in ConfTask.
        assertEquals(200, control(new LockConference(String.valueOf(++m_id))));
        assertTrue(m_bed.await(null, NotifyConferenceLockStatusChanged.class).getIsLocked());
        assertTrue(ConfTask.isLocked(CONF));
        InviteToConference invite = new InviteToConference(String.valueOf(++m_id));
        invite.setUserToInvite("203");
        // Inviting into the locked conference is refused with 409; no entered notification is
        // awaited afterwards.
        assertEquals(409, ((PaucGenericResponse) m_bed.request(ALICE, invite)).getResponseCode());
    }

    @Test
    public void statusListsTheParticipants() throws Exception {
        String bob = inviteBob();
        // Status right after the invite: unlocked, and the participant list holds just the one
        // invited handle.
        ConferenceStatusResponse status = (ConferenceStatusResponse) m_bed.request(ALICE,
                new QueryConferenceStatus(String.valueOf(++m_id)));
        assertEquals(200, status.getResponseCode());
        assertEquals("6201", status.getConferenceExtension());
        assertFalse(status.getIsLocked());
        assertEquals(1, status.getConferenceParticipants().size());
        assertEquals(bob, status.getConferenceParticipants().get(0).getHandle());
        // The start time must be written with a +0000 offset, that is, in UTC.
        assertTrue(status.getStartTime().endsWith("+0000"));
    }

    @Test
    public void lastMemberLeavingEndsTheConference() throws Exception {
        String bob = inviteBob();
        // Locking first lets the test show that ending the conference also clears the lock.
        assertEquals(200, control(new LockConference(String.valueOf(++m_id))));
        assertNotNull(m_bed.await(null, NotifyConferenceLockStatusChanged.class));
        DisconnectConferenceParticipant disconnect = new DisconnectConferenceParticipant(String.valueOf(++m_id));
        disconnect.setParticipantHandle(bob);
        assertEquals(200, control(disconnect));
        assertEquals(bob, m_bed.await(null, NotifyParticipantLeftConference.class).getConferenceParticipant()
                .getHandle());
        // After the last member leaves, ConfTask keeps neither a member collection nor a lock for
        // the conference.
        assertNull(ConfTask.getMembers(CONF));
        assertFalse(ConfTask.isLocked(CONF));
        // The departed handle is no longer known, so muting it gives 404.
        assertEquals(404, mute(bob));
    }

    @Test
    public void lockEventForAnUnknownConferenceIsDropped() throws Exception {
        inviteBob();
        ConferenceLockedEvent locked = new ConferenceLockedEvent();
        // A lock event whose conference id matches no known conference must leave CONF unlocked.
        locked.confUniqueId = "no-such-conference";
        locked.isConfLocked = true;
        locked.eventCause = EventCause.NORMAL;
        m_bed.pbxEvent("conference", locked);
        assertFalse(ConfTask.isLocked(CONF));
        // the portal posts in order: the first lock news Alice gets is that of her unlock request
        assertEquals(200, control(new UnlockConference(String.valueOf(++m_id))));
        assertFalse(m_bed.await(null, NotifyConferenceLockStatusChanged.class).getIsLocked());
    }
}

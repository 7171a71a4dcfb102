package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.*;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility.FacilityEnum;
import org.renratro.commons.paucparser.messages.complextypes.ChangePasswordResult.ChangePasswordResultEnum;
import org.renratro.stubs.PresencePluginStub;

/**
 * Call, DND, twinning, recording, password and call facility requests from Alice (201) and Bob
 * (202) against the one-X portal stand-in, with the presence plugin stand-in beside it.
 */
public class CallTest {
    static final String ALICE = "alice@localhost";
    static final String BOB = "bob@localhost";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    private OneXTestBed m_bed;
    private PresencePluginStub m_plugin;
    private int m_id;

    @Before
    public void setUp() throws Exception {
        m_bed = new OneXTestBed(m_folder.getRoot(), new File("stubs/onex-data.xml"));
        m_plugin = OneXTestBed.startPlugin();
    }

    @After
    public void tearDown() throws Exception {
        m_plugin.stop();
        m_bed.stop();
    }

    private String id() {
        // not a number: notifications have numbers as ids
        return "c" + ++m_id;
    }

    private int code(String jid, PaucMessage request) throws Exception {
        return ((PaucGenericResponse) m_bed.request(jid, request)).getResponseCode();
    }

    private CallUser callUser(String party, String callingParty) {
        CallUser call = new CallUser(id());
        call.setPartyToCall(party);
        if (callingParty != null) {
            call.setCallingParty(callingParty);
        } else {
            call.getCallFacility().setFacility(FacilityEnum.work);
        }
        return call;
    }

    /** The user calls the party from the desk phone; returns the call id. */
    private String call(String jid, String party) throws Exception {
        assertEquals(200, code(jid, callUser(party, null)));
        return m_bed.await(null, NotifyCallEstablished.class).getCall().getCallId();
    }

    @Test
    public void callUserQueryAndDisconnectSetTheCallState() throws Exception {
        String callId = call(ALICE, "202");
        assertTrue(OneXTestBed.pluginHas("callstate", "201", "state=BUSY"));
        EstablishedCallsResponse calls = (EstablishedCallsResponse) m_bed.request(ALICE, new QueryEstablishedCalls(id()));
        assertEquals(200, calls.getResponseCode());
        boolean listed = false;
        for (org.renratro.commons.paucparser.messages.complextypes.Call c : calls.getCalls()) {
            listed |= c.getCallId().equals(callId) && "202".equals(c.getFarEndNumber());
        }
        assertTrue(listed);

        DisconnectCall disconnect = new DisconnectCall(id());
        disconnect.setCallId(callId);
        assertEquals(200, code(ALICE, disconnect));
        assertEquals(callId, m_bed.await(null, NotifyCallDisconnected.class).getCall().getCallId());
        assertTrue(OneXTestBed.pluginHas("callstate", "201", "state=IDLE"));
    }

    @Test
    public void callUserRefusals() throws Exception {
        CallUser noNumber = new CallUser(id());
        noNumber.setPartyToCall("202");
        noNumber.getCallFacility().setFacility(FacilityEnum.name_or_number);
        assertEquals(400, code(ALICE, noNumber));
        // from another user's phone
        assertEquals(403, code(ALICE, callUser("203", "202")));
        assertEquals(404, code(ALICE, callUser("Nobody Known", null)));
        // a number that reaches nobody
        assertEquals(500, code(ALICE, callUser("999", null)));
    }

    @Test
    public void callToALockedConference() throws Exception {
        assertEquals(200, code(ALICE, callUser("6201", null)));
        assertEquals("6201", m_bed.await(null, NotifyParticipantEnteredConference.class).getConferenceExtension());
        assertEquals(200, code(ALICE, new LockConference(id())));
        assertNotNull(m_bed.await(null, NotifyConferenceLockStatusChanged.class));
        assertEquals(403, code(BOB, callUser("6201", null)));
    }

    @Test
    public void transferHandoffAndAdhocConference() throws Exception {
        String first = call(ALICE, "5550100");
        String second = call(ALICE, "5550111");
        AddToAdhocConference adhoc = new AddToAdhocConference(id());
        adhoc.setActiveCallId(second);
        adhoc.setHeldCallId(first);
        assertEquals(200, code(ALICE, adhoc));
        HandoffCall handoff = new HandoffCall(id());
        handoff.setCallId(first);
        assertEquals(200, code(ALICE, handoff));
        TransferCall transfer = new TransferCall(id());
        transfer.setCallId(second);
        transfer.getCallFacility().setFacility(FacilityEnum.name_or_number);
        transfer.getCallFacility().setNameOrNumber("202");
        assertEquals(200, code(ALICE, transfer));
        assertEquals(second, m_bed.await(null, NotifyCallDisconnected.class).getCall().getCallId());
    }

    @Test
    public void dndStateFollowsThePortal() throws Exception {
        SetDNDState set = new SetDNDState(id());
        set.setDNDOn(true);
        assertEquals(200, code(ALICE, set));
        assertTrue(m_bed.await(null, NotifyDNDStateChanged.class).getDNDOn());
        assertTrue(OneXTestBed.pluginHas("callstate", "201", "dnd=on"));
        assertTrue(((DNDStateResponse) m_bed.request(ALICE, new QueryDNDState(id()))).getDNDOn());
        // a user the portal doesn't know: it refuses, and the answer is its code
        File users = new File(m_folder.getRoot(), "users.xml");
        Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath()))
                .replace("</users>", "<user userName=\"204\" jid=\"dave@localhost\"/></users>").getBytes());
        set.setId(id());
        assertEquals(404, code("dave@localhost", set));
    }

    @Test
    public void twinning() throws Exception {
        assertTrue(((TwinningAllowedResponse) m_bed.request(ALICE, new QueryTwinningAllowed(id()))).getIsFeatureAllowed());
        TwinningResponse twinning = (TwinningResponse) m_bed.request(ALICE, new QueryTwinning(id()));
        assertFalse(twinning.getEnabled());
        assertEquals("5551230201", twinning.getTwinnedNumber());
        SetTwinning set = new SetTwinning(id());
        set.setEnabled(true);
        set.setTwinnedNumber("5550123456");
        assertEquals(200, code(ALICE, set));
        NotifyTwinningChanged changed = m_bed.await(null, NotifyTwinningChanged.class);
        assertTrue(changed.getEnabled());
        assertEquals("5550123456", changed.getTwinnedNumber());
    }

    @Test
    public void recording() throws Exception {
        String callId = call(ALICE, "5550100");
        StartCallRecording start = new StartCallRecording(id());
        start.setCallId(callId);
        assertEquals(200, code(ALICE, start));
        assertEquals(callId, m_bed.await(null, NotifyCallRecordingStarted.class).getCallId());
        StopCallRecording stop = new StopCallRecording(id());
        stop.setCallId(callId);
        assertEquals(200, code(ALICE, stop));
        assertEquals(callId, m_bed.await(null, NotifyCallRecordingStopped.class).getCallId());
        // Bob may not record calls
        start.setId(id());
        start.setCallId(call(BOB, "5550111"));
        assertEquals(503, code(BOB, start));
    }

    @Test
    public void passwordRulesAndChange() throws Exception {
        PasswordComplexityRulesResponse rules = (PasswordComplexityRulesResponse) m_bed.request(ALICE,
                new QueryPasswordComplexityRules(id()));
        assertEquals(4, rules.getMinPasswordLength());
        assertEquals(31, rules.getMaxPasswordLength());
        assertEquals(2, rules.getMinPasswordComplexity());
        // old password, new password, code, result (the portal's reasons 117, 6, 7, 8, 9, then success)
        Object[][] changes = { { "wrong", "Blue-sky7", 401, ChangePasswordResultEnum.invalidOldPassword },
            { "Alice-1", "Alice-1", 403, ChangePasswordResultEnum.isOldPassword },
            { "Alice-1", "B-7", 403, ChangePasswordResultEnum.tooShort },
            { "Alice-1", "Blue-sky7-Blue-sky7-Blue-sky7-Blue", 403, ChangePasswordResultEnum.tooLong },
            { "Alice-1", "bluesky", 403, ChangePasswordResultEnum.trivial },
            { "Alice-1", "Blue-sky7", 200, ChangePasswordResultEnum.success } };
        for (Object[] change : changes) {
            ChangePassword request = new ChangePassword(id());
            request.setOldPassword((String) change[0]);
            request.setNewPassword((String) change[1]);
            ChangePasswordResponse resp = (ChangePasswordResponse) m_bed.request(ALICE, request);
            assertEquals((String) change[1], change[2], resp.getResponseCode());
            assertEquals(change[3], resp.getChangePasswordResult().getChangePasswordResult());
        }
    }

    @Test
    public void callFacilityNumbers() throws Exception {
        CallFacilityNumbersResponse numbers = (CallFacilityNumbersResponse) m_bed.request(ALICE,
                new QueryCallFacilityNumbers(id()));
        assertEquals("5551230201", numbers.getCellNumber());
        assertEquals("5554560201", numbers.getHomeNumber());
        SetCallFacilityNumber set = new SetCallFacilityNumber(id());
        set.getCallFacility().setFacility(FacilityEnum.cell);
        set.setNumber("5550001111");
        assertEquals(200, code(ALICE, set));
        assertEquals("5550001111", m_bed.await(null, NotifyCallFacilityNumbersChanged.class).getCellNumber());
        numbers = (CallFacilityNumbersResponse) m_bed.request(ALICE, new QueryCallFacilityNumbers(id()));
        assertEquals("5550001111", numbers.getCellNumber());
        assertEquals("5554560201", numbers.getHomeNumber());
        // only cell and home are numbers of the user's own
        set.setId(id());
        set.getCallFacility().setFacility(FacilityEnum.work);
        assertEquals(400, code(ALICE, set));
    }
}

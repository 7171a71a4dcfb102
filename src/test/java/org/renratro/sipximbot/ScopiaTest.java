/*
 * Runs the bot against a ScopiaMcuStub on port 3336 through a TestConnection: PAUC requests are
 * injected as chat messages from the owner's client, and the bot's replies and notifications are
 * read back from the packets it sends. start writes a configuration to a temporary folder, uploads
 * the users to the MCU and waits for ScopiaServer's notification stream. Each test then drives the
 * MCU either through PAUC requests (request, await) or through the stub's own events. All tests
 * share static state: the buffer s_received, the id counter s_id and the MCU's conference.
 * endConference must therefore leave all three clean for the next test.
 */
package org.renratro.sipximbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageFactory;
import org.renratro.commons.paucparser.PaucMessageFactory.ValidityCheckMode;
import org.renratro.commons.paucparser.messages.DisconnectConferenceParticipant;
import org.renratro.commons.paucparser.messages.InviteToConference;
import org.renratro.commons.paucparser.messages.JoinConference;
import org.renratro.commons.paucparser.messages.LockConference;
import org.renratro.commons.paucparser.messages.MuteAllConferenceParticipants;
import org.renratro.commons.paucparser.messages.NotifyActiveConferenceTalkerChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceLockStatusChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceParticipantMuteStateChanged;
import org.renratro.commons.paucparser.messages.NotifyParticipantEnteredConference;
import org.renratro.commons.paucparser.messages.NotifyParticipantLeftConference;
import org.renratro.commons.paucparser.messages.QueryDomainInformation;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility.FacilityEnum;
import org.renratro.commons.paucparser.messages.complextypes.ConferenceParticipant;
import org.renratro.stubs.ScopiaMcuStub;

/**
 * The bot with the MCU configured, started as SipXimbot does it, against the MCU stand-in on port 3336.
 * Alice (201) owns conference 6201.
 */
public class ScopiaTest {
    /**
     * Full JID with a resource: injected requests come from this client, and the bot's replies are
     * addressed back to it.
     */
    private static final String ALICE = "alice@localhost/pauc";
    /**
     * Name of extension 6201's conference; IPOServlet.confNameToGid gives its MCU GID, or null
     * while no conference runs.
     */
    private static final String CONF = "SCOPIA6201";

    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    private static ScopiaMcuStub s_mcu;
    private static TestConnection s_con = new TestConnection();
    /**
     * Messages already parsed from sent packets but not yet claimed by await; keeping them lets a
     * notification that arrived early be found by a later await.
     */
    private static List<PaucMessage> s_received = new ArrayList<PaucMessage>();
    /**
     * Makes request ids unique: r1, r2 and so on across all tests.
     */
    private static int s_id;

    @BeforeClass
    public static void start() throws Exception {
        File dir = s_folder.getRoot();
        // The config below names usersFile=users.xml, and conf.dir is pointed at this folder, so
        // the copy must sit beside the config.
        Files.copy(new File("conf/users.xml").toPath(), new File(dir, "users.xml").toPath());
        Files.write(new File(dir, ImbotConfiguration.CONFIG_FILE).toPath(), ("sipxchangeDomainName=localhost\n"
                + "myAsstAcct=imbot@localhost\nusersFile=users.xml\nscopiaServer=localhost\nscopiaTrunk=localhost\n"
                + "scopiaUser=admin\nscopiaPassword=admin\nscopiaPrefix=8\n").getBytes());
        System.setProperty("conf.dir", dir.getPath());
        // Called after conf.dir is set, so that the get() below reads the file just written.
        ImbotConfiguration.reset();
        // The stub must be listening before configureScopiaMCU and uploadScopiaMCU talk to
        // scopiaServer=localhost.
        s_mcu = ScopiaMcuStub.start(3336);
        // Attached before any message is injected, so the bot's listeners are registered on s_con.
        IMBot.attach(s_con);
        ImbotConfiguration config = ImbotConfiguration.get();
        FullUsers.update();
        ScopiaServer.configureScopiaMCU(config.getScopiaServer(), config.getScopiaTrunk(), config.getScopiaUser(),
                config.getScopiaPassword(), config.getScopiaPrefix());
        ScopiaServer.uploadScopiaMCU();
        // Its reply is awaited by id, so start blocks until the bot answers, for up to 15 s.
        request(new QueryDomainInformation()); // Alice's client is on line
        Field notify = ScopiaServer.class.getDeclaredField("m_stream_pw");
        notify.setAccessible(true);
        // Polls ScopiaServer's private m_stream_pw through reflection for up to 100 × 100 ms = 10
        // s, then waits 300 ms more, so that tests relying on MCU events start only once it is
        // set.
        for (int i = 0; i < 100 && notify.get(null) == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    /** The conference ends at the MCU. */
    @After
    public void endConference() throws Exception {
        String gid = IPOServlet.confNameToGid(CONF);
        // A null GID means no conference is running, so there is nothing to terminate.
        if (gid != null) {
            mcu("<Terminate_Conference_Request><ConfGID>" + gid + "</ConfGID></Terminate_Conference_Request>");
        }
        // Waits up to 50 × 100 ms for the bot to see the end. Leftover packets and buffered
        // messages are then dropped, so that this test's notifications cannot satisfy an await in
        // the next one.
        for (int i = 0; i < 50 && IPOServlet.confNameToGid(CONF) != null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        s_con.takeSent();
        s_received.clear();
    }

    /** A request to the MCU's XML API, sent the way the bot sends its own. */
    private static String mcu(String request) throws Exception {
        // scopiaTcpRequest is private; invoking it by reflection sends the request inside the same
        // MCU_XML_API/Request envelope the bot uses.
        Method tcp = ScopiaServer.class.getDeclaredMethod("scopiaTcpRequest", String.class);
        tcp.setAccessible(true);
        return (String) tcp.invoke(null, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API><Request>" + request
                + "</Request></MCU_XML_API>");
    }

    private static int request(PaucMessage request) throws Exception {
        request.setId("r" + ++s_id);
        s_con.injectMessage(ALICE, request.toXml());
        // Fails the test with a NullPointerException if no reply with this id arrives within 15 s,
        // or with a ClassCastException if the reply is not a PaucGenericResponse.
        return ((PaucGenericResponse) await(request.getId(), null, 15000)).getResponseCode();
    }

    /** The first message to the client with this id or of this type, waiting up to timeout ms. */
    @SuppressWarnings("unchecked")
    private static <T extends PaucMessage> T await(String id, Class<T> type, long timeout) throws Exception {
        // A do-while, so at least one pass is made even with a timeout of 0; later passes come
        // every 20 ms.
        long end = System.currentTimeMillis() + timeout;
        do {
            for (Packet packet : s_con.takeSent()) {
                // Packets without a body are skipped. Every body is parsed with ALWAYS validity
                // checking, so an invalid message from the bot makes the test fail.
                if (packet instanceof Message && ((Message) packet).getBody() != null) {
                    s_received.add(PaucMessageFactory.createMessage(((Message) packet).getBody(),
                            ValidityCheckMode.ALWAYS));
                }
            }
            for (PaucMessage msg : s_received) {
                if ((id != null && id.equals(msg.getId())) || (type != null && type.isInstance(msg))) {
                    // Removing inside the for-each is harmless only because the method returns at
                    // once. Messages that do not match stay buffered: a talker-changed
                    // notification stays while a left notification is awaited.
                    s_received.remove(msg);
                    return (T) msg;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Waits for the next participant-entered notification and requires it to be for extension
     * 6201.
     */
    private static ConferenceParticipant entered() throws Exception {
        NotifyParticipantEnteredConference entered = await(null, NotifyParticipantEnteredConference.class, 15000);
        assertEquals("6201", entered.getConferenceExtension());
        return entered.getConferenceParticipant();
    }

    /**
     * Requires a 200 reply and a matching participant ext@localhost; returns that participant's
     * handle for the stub's events and for later requests.
     */
    private static String invite(String ext) throws Exception {
        InviteToConference invite = new InviteToConference();
        invite.setUserToInvite(ext);
        assertEquals(200, request(invite));
        ConferenceParticipant p = entered();
        assertEquals(ext + "@localhost", p.getSipId());
        return p.getHandle();
    }

    @Test
    public void usersFileIsKeptOnTheMcu() throws Exception {
        String users = mcu("<Get_User_Request/>");
        // The MCU is expected to hold only users with a conference number: carol appears below
        // once confNum 6203 is added, and is gone again once it is removed.
        assertTrue(users.contains("<LoginID>alice</LoginID>"));
        assertFalse(users.contains("bob"));
        assertTrue(mcu("<Get_Terminal_Request/>").contains("<TerminalNumber>201@localhost</TerminalNumber>"));
        assertTrue(mcu("<Get_Virtual_Room_Request/>").contains("<Number>6201</Number><AccessPIN></AccessPIN>"));

        File file = new File(s_folder.getRoot(), "users.xml");
        String original = new String(Files.readAllBytes(file.toPath()));
        Files.write(file.toPath(), original.replace("Alice Able", "Alice Archer")
                .replace("displayName=\"Carol Cole\"", "displayName=\"Carol Cole\" confNum=\"6203\" confName=\"c\"")
                .getBytes());
        // The assertions follow update with no wait, so the MCU is expected to be updated before
        // update returns.
        FullUsers.update();
        users = mcu("<Get_User_Request/>");
        assertTrue(users.contains("<LastName>Alice Archer</LastName>"));
        assertTrue(users.contains("<LoginID>carol</LoginID>"));
        assertTrue(mcu("<Get_Virtual_Room_Request/>").contains("<Number>6203</Number>"));

        // Restores the original file so that later tests see the starting users.
        Files.write(file.toPath(), original.getBytes());
        FullUsers.update();
        users = mcu("<Get_User_Request/>");
        assertTrue(users.contains("<LastName>Alice Able</LastName>"));
        assertFalse(users.contains("carol"));
        assertFalse(mcu("<Get_Terminal_Request/>").contains("carol"));
        assertFalse(mcu("<Get_Virtual_Room_Request/>").contains("6203"));
    }

    @Test
    public void whatHappensOnTheMcuReachesTheOwner() throws Exception {
        // a caller dials into Alice's virtual room: the MCU starts her conference
        s_mcu.dialIn("6201", "sip:203@localhost");
        assertEquals("203@localhost", entered().getSipId());
        String bob = invite("202");
        s_mcu.talk(bob);
        assertEquals(bob, await(null, NotifyActiveConferenceTalkerChanged.class, 15000).getConferenceParticipant()
                .getHandle());
        s_mcu.mute(bob, true);
        assertTrue(await(null, NotifyConferenceParticipantMuteStateChanged.class, 15000).getConferenceParticipant()
                .getIsMuted());
        s_mcu.lock("6201", true);
        assertTrue(await(null, NotifyConferenceLockStatusChanged.class, 15000).getIsLocked());
        s_mcu.leave(bob);
        assertEquals(bob, await(null, NotifyParticipantLeftConference.class, 15000).getConferenceParticipant()
                .getHandle());
    }

    @Test
    public void controlsActOnTheMcu() throws Exception {
        JoinConference join = new JoinConference();
        // With the work facility, the owner joins her own conference and is reported as a local
        // participant.
        join.getCallFacility().setFacility(FacilityEnum.work);
        assertEquals(200, request(join));
        ConferenceParticipant alice = entered();
        assertTrue(alice.getIsLocal());
        String bob = invite("202");
        // all but the owner
        assertEquals(200, request(new MuteAllConferenceParticipants()));
        // Only the mute notification for 202 is awaited; the owner's member record in ConfTask
        // must stay unmuted.
        assertEquals(bob, await(null, NotifyConferenceParticipantMuteStateChanged.class, 15000)
                .getConferenceParticipant().getHandle());
        assertFalse(ConfTask.getMember(CONF, alice.getHandle()).isMuted());

        assertEquals(200, request(new LockConference()));
        assertTrue(await(null, NotifyConferenceLockStatusChanged.class, 15000).getIsLocked());
        InviteToConference invite = new InviteToConference();
        invite.setUserToInvite("203");
        // While the conference is locked, an invite is refused with 409.
        assertEquals(409, request(invite));

        DisconnectConferenceParticipant disconnect = new DisconnectConferenceParticipant();
        disconnect.setParticipantHandle(bob);
        assertEquals(200, request(disconnect));
        assertEquals(bob, await(null, NotifyParticipantLeftConference.class, 15000).getConferenceParticipant()
                .getHandle());
    }

    @Test
    public void inviteRefusedForAStaleConferenceIdIsRetriedAfterResync() throws Exception {
        invite("202");
        // Binds the conference name to a GID the MCU does not know; the left notification for 202
        // shows that the bot dropped the participants it had.
        IPOServlet.handleXmlAddConference(CONF, "no-such-conference");
        assertNotNull(await(null, NotifyParticipantLeftConference.class, 15000));
        InviteToConference invite = new InviteToConference();
        invite.setUserToInvite("203");
        assertEquals(200, request(invite));
        // the MCU's conference is found again with its participant, then the invite goes through
        assertEquals("202@localhost", entered().getSipId());
        assertEquals("203@localhost", entered().getSipId());
        // 202 is found again before 203 enters, so both are members afterwards.
        assertEquals(2, ConfTask.getMembers(CONF).size());
    }
}

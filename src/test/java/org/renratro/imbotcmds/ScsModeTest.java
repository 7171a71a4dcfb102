/*
 * Runs the bot with no portal, wired by configuration to phone book, call recording and call
 * control servers on free local ports. One test bed and both long-running servers are shared by
 * the class. The phone book is started only inside directoryFromPhoneBook, so its first query sees
 * it absent. request stamps a unique id and sends as user@localhost, and deltas, awaitVersion and
 * record wrap single kinds of request.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.CallUser;
import org.renratro.commons.paucparser.messages.CurrentDirectoryVersionResponse;
import org.renratro.commons.paucparser.messages.DirectoryDeltasResponse;
import org.renratro.commons.paucparser.messages.GetDirectoryDeltas;
import org.renratro.commons.paucparser.messages.GetPersonalDirectory;
import org.renratro.commons.paucparser.messages.QueryCurrentDirectoryVersion;
import org.renratro.commons.paucparser.messages.StartCallRecording;
import org.renratro.commons.paucparser.messages.StopCallRecording;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryType.DirectoryTypeEnum;
import org.renratro.sipximbot.RestfulRequest;
import org.renratro.sipximbot.directory.DirectoryManager;
import org.renratro.stubs.CallControlStub;
import org.renratro.stubs.CallRecordingStub;
import org.renratro.stubs.PhoneBookStub;

/**
 * The bot without a one-X portal (SCS mode): calls through the call control stand-in, recording
 * through the call recording stand-in (stubs/recording-allowed.txt: 201 and 202 may record), the
 * corporate directory from the phone book stand-in.
 */
public class ScsModeTest {
    /**
     * Given both to the bot's configuration and to each server, so the two sides use the same
     * secret.
     */
    private static final String SECRET = "test-secret";

    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    private static OneXTestBed s_bed;
    private static int s_id;
    private static int s_phoneBookPort;
    private static String s_callControlURL;
    private static CallRecordingStub s_recording;
    private static CallControlStub s_callControl;

    @BeforeClass
    public static void setUp() throws Exception {
        File conf = s_folder.newFolder("conf");
        // Ports are chosen before the configuration is written because every URL embeds its port.
        s_phoneBookPort = OneXTestBed.freePort();
        int recordingPort = OneXTestBed.freePort();
        int callControlPort = OneXTestBed.freePort();
        s_callControlURL = "http://localhost:" + callControlPort + "/callcontrol/";
        // The users file is copied into the temporary conf folder, which the configuration names
        // relatively.
        Files.copy(new File("conf-scs/users.xml").toPath(), new File(conf, "users.xml").toPath());
        // The configuration is newline-separated key=value text; the call control URL ends in "/"
        // so an extension can be appended, as in callAndRecording.
        s_bed = new OneXTestBed(conf, "usersFile=users.xml\nsharedSecret=" + SECRET + "\nphoneBookURL=http://localhost:"
                + s_phoneBookPort + "/phonebook\ncallRecordingURL=http://localhost:" + recordingPort
                + "/recording/\ncallControlURL=" + s_callControlURL + "\n");
        // The recording and call control servers start after the bed and run until tearDown.
        s_recording = CallRecordingStub.start(recordingPort);
        s_callControl = CallControlStub.start(callControlPort, SECRET);
    }

    @AfterClass
    public static void tearDown() {
        s_recording.stop();
        s_callControl.stop();
    }

    @Test
    public void directoryFromPhoneBook() throws Exception {
        // asked before the first snapshot: the phone book is not up yet
        assertEquals(503, deltas(0).getResponseCode());
        // The phone book data is copied to a temporary file so the test can rewrite it later
        // without touching stubs/phonebook.xml.
        File data = s_folder.newFile("phonebook.xml");
        Files.copy(new File("stubs/phonebook.xml").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PhoneBookStub phoneBook = PhoneBookStub.start(s_phoneBookPort, data, SECRET);
        try {
            // the manager polls every 20 s; an interrupt makes it fetch at once
            DirectoryManager.getInstance(DirectoryManager.SCS).interrupt();
            // Polls until the first successful fetch raises the corporate directory version to 1.
            assertEquals(1, awaitVersion(1));
            DirectoryDeltasResponse full = deltas(0);
            // Base version 0 gives a full resync carrying all three entries as adds.
            assertTrue(full.getFullResync());
            assertEquals(3, full.getNumAdd());
            assertEquals("Alice Able", full.getDirectoryRecords().get(0).getFullName());
            // Record ids are the Java string hash of the extension, here of "201".
            assertEquals("201".hashCode(), full.getDirectoryRecords().get(0).getId());

            String xml = new String(Files.readAllBytes(data.toPath()));
            // Appends a fourth entry before the closing tag; after the next forced fetch the
            // version is 2 and a full answer carries four adds.
            Files.write(data.toPath(), xml.replace("</phonebook>", "<entry><first-name>Dan</first-name>"
                    + "<last-name>Dunn</last-name><number>204</number></entry></phonebook>").getBytes());
            DirectoryManager.getInstance(DirectoryManager.SCS).interrupt();
            assertEquals(2, awaitVersion(2));
            assertEquals(4, deltas(0).getNumAdd());
        } finally {
            // Stopped in finally so a failed assertion still frees the port.
            phoneBook.stop();
        }
        // the personal directory is the portal's
        PaucGenericResponse personal = (PaucGenericResponse) request("alice", new GetPersonalDirectory());
        // Personal-directory requests answer 501 in this mode.
        assertEquals(501, personal.getResponseCode());
    }

    @Test
    public void callAndRecording() throws Exception {
        // Before any call exists, starting a recording answers 404.
        assertEquals(404, record("alice", false));
        CallUser call = new CallUser();
        call.setCallingParty("201");
        call.setPartyToCall("202");
        assertEquals(200, ((PaucGenericResponse) request("alice", call)).getResponseCode());
        String calls = "";
        // Polls the call control server up to 100 times, 50 ms apart (about 5 s), until its list
        // for extension 201 is non-empty.
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            Thread.sleep(50);
            RestfulRequest rr = new RestfulRequest(s_callControlURL + "201");
            HttpURLConnection conn = rr.getConnection(null);
            rr.request("GET", conn, null);
            calls = new String(conn.getInputStream().readAllBytes());
        }
        // The text is the assertion message, so a failure shows what the server held.
        assertTrue(calls, calls.contains("from=sip:201@localhost to=sip:202@localhost timeout=20 hideClid=true"));
        try {
            // Answers differ by user on the same call: 200 for Alice, 409 for Bob, 403 for Carol,
            // and 200 when Alice stops.
            assertEquals(200, record("alice", false));
            assertEquals(409, record("bob", false));
            assertEquals(403, record("carol", false));
            assertEquals(200, record("alice", true));
        } finally {
            // The call is deleted with extension 201 and the shared secret in finally, so it never
            // outlives this test.
            new RestfulRequest(s_callControlURL + "201", "201", SECRET).delete();
        }
    }

    /**
     * setCallId lives on each concrete message type, hence the casts; both kinds refer to call
     * "1".
     */
    private static int record(String user, boolean stop) throws Exception {
        PaucMessage msg = stop ? new StopCallRecording() : new StartCallRecording();
        if (stop) {
            ((StopCallRecording) msg).setCallId("1");
        } else {
            ((StartCallRecording) msg).setCallId("1");
        }
        return ((PaucGenericResponse) request(user, msg)).getResponseCode();
    }

    private static DirectoryDeltasResponse deltas(int base) throws Exception {
        GetDirectoryDeltas request = new GetDirectoryDeltas();
        request.setBaseVersion(base);
        // Summary-only is off so the response carries the directory records, not just counts.
        request.setSummaryOnly(false);
        return (DirectoryDeltasResponse) request("alice", request);
    }

    /**
     * Starts at -1 and queries the corporate version up to 100 times, 50 ms apart, stopping once
     * it reaches the target. It returns the last value seen, which may be lower on timeout or
     * higher if the version moved past the target; callers assert equality.
     */
    private static int awaitVersion(int version) throws Exception {
        int current = -1;
        for (int i = 0; i < 100 && current < version; i++) {
            Thread.sleep(50);
            QueryCurrentDirectoryVersion query = new QueryCurrentDirectoryVersion();
            query.getDirectoryType().setDirectoryType(DirectoryTypeEnum.corporate);
            current = ((CurrentDirectoryVersionResponse) request("alice", query)).getVersion();
        }
        return current;
    }

    /**
     * Sends the request from the user's PAUC client; returns the bot's reply to it.
     */
    private static PaucMessage request(String user, PaucMessage request) throws Exception {
        // Pre-increment gives ids "1", "2", … shared by every request in the class.
        request.setId(Integer.toString(++s_id));
        return s_bed.request(user + "@localhost", request);
    }
}

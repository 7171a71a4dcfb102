/*
 * Checks the upload of users to a WebconfStub over HTTPS on a free port, reading what the server
 * holds back through RestfulRequest. configure writes a users file in which one user has
 * conference 6202 but web collaboration disabled, writes a config whose webconfMeetingURL points
 * at that port, and sets the JVM trust store. The tests run in name order because a_ starts both
 * the upload and the server, and b_ reuses that server.
 */
package org.renratro.sipximbot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.renratro.stubs.WebconfStub;

/**
 * The user upload to the web conference stand-in (HTTPS, trusted as its header says), which comes up only after the
 * bot's first try.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebconfTest {
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    private static int s_port;
    private static WebconfStub s_server;

    @BeforeClass
    public static void configure() throws Exception {
        // Binding port 0 yields a free port. The socket is closed at once, because the server is
        // started on that port only after the bot's first try.
        try (ServerSocket socket = new ServerSocket(0)) {
            s_port = socket.getLocalPort();
        }
        File dir = s_folder.getRoot();
        // Bob has a conference but web collaboration disabled
        Files.write(new File(dir, "users.xml").toPath(), new String(Files.readAllBytes(new File("conf/users.xml").toPath()),
                StandardCharsets.UTF_8).replace("locale=\"en\" power=\"true\"/>",
                "locale=\"en\" power=\"true\" confNum=\"6202\" webconf=\"DISABLED\"/>").getBytes(StandardCharsets.UTF_8));
        // The URL carries the port found above, so the bot and held() both reach the server
        // started in the first test.
        Files.write(new File(dir, ImbotConfiguration.CONFIG_FILE).toPath(), ("sipxchangeDomainName=localhost\n"
                + "usersFile=users.xml\nwebconfMeetingURL=https://localhost:" + s_port + "/webconf/\n").getBytes());
        System.setProperty("conf.dir", dir.getPath());
        ImbotConfiguration.reset();
        // JVM-wide properties: they make the bot's HTTPS calls and held() validate the server
        // against the PKCS12 store under java.io.tmpdir.
        System.setProperty("javax.net.ssl.trustStore",
                new File(System.getProperty("java.io.tmpdir"), "sipximbot-stubs/webconf-truststore.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        FullUsers.update();
    }

    @AfterClass
    public static void stop() {
        s_server.stop();
    }

    /** The users the server holds, one a line. */
    private static String held() throws Exception {
        // Lists the held users as plain text. Uses TLSv1.2, and fails the test when request
        // returns false.
        RestfulRequest rr = new RestfulRequest("https://localhost:" + s_port + "/webconf/", "TLSv1.2");
        HttpURLConnection conn = rr.getConnection(null);
        assertTrue(rr.request("GET", conn, null));
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void a_startUploadIsRetriedUntilTheServerIsUp() throws Exception {
        // The sleep outlasts the first try, so the server is down at that moment. Polling then
        // allows up to 150 × 100 ms for 201 to appear, which shows that the upload was retried.
        WebconfServer.uploadWebConference();
        Thread.sleep(12000); // the first try (after 10 s) finds no server
        s_server = WebconfStub.start(s_port);
        String held = "";
        for (int i = 0; i < 150 && !held.contains("userextn=201"); i++) {
            Thread.sleep(100);
            held = held();
        }
        // every user with a conference number: Alice
        assertTrue(held.contains("confextn=6201, confname=alice_conf"));
        // 202 has a conference number but disabled web collaboration, so it must not be uploaded.
        assertFalse(held.contains("userextn=202") || held.contains("loading"));
    }

    @Test
    public void b_usersFileChangesReachTheServer() throws Exception {
        File file = new File(s_folder.getRoot(), "users.xml");
        String original = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Alice's web collaboration disabled, Dave added with it, Carol removed
        Files.write(file.toPath(), original.replace("webconf=\"ENABLED\"", "webconf=\"DISABLED\"")
                .replaceAll("(?s)<user userName=\"203\".*?/>", "<user userName=\"204\" jid=\"dave@localhost\""
                        + " confNum=\"6204\" confName=\"dave_conf\" webconf=\"ENABLED\"/>")
                .getBytes(StandardCharsets.UTF_8));
        FullUsers.update();
        // Read straight after update, so the changes are expected to reach the server before
        // update returns.
        String held = held();
        assertTrue(held.contains("userextn=204"));
        assertFalse(held.contains("userextn=201"));

        // back: Alice enabled again, Dave removed
        Files.write(file.toPath(), original.getBytes(StandardCharsets.UTF_8));
        FullUsers.update();
        held = held();
        assertTrue(held.contains("userextn=201"));
        assertFalse(held.contains("userextn=204"));
    }
}

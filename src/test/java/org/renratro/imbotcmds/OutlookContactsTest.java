/*
 * Checks the bot's external-contacts answers end to end against a temporary folder tree, where
 * each user's mailbox is a directory named by the bare address and each contact is a .properties
 * file in it. setUp builds that tree and the settings file, starts the test bed and blocks until
 * Alice's two contacts are served. The tests share the static connection, folders and request
 * counter. ask injects one GetExternalContacts request and parses the single reply, and
 * awaitContacts and awaitChange poll because the bot re-reads files and settings on a timer.
 * settingsFileChangesReconnect ends by pointing the settings back at the first host so its two
 * contacts are served again.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageFactory;
import org.renratro.commons.paucparser.PaucMessageFactory.ValidityCheckMode;
import org.renratro.commons.paucparser.messages.ExternalContactsResponse;
import org.renratro.commons.paucparser.messages.GetExternalContacts;
import org.renratro.commons.paucparser.messages.NotifyExternalContactsChanged;
import org.renratro.commons.paucparser.messages.NotifyExternalContactsChanged.ChangeTypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.ExternalContact;
import org.renratro.sipximbot.FullUsers;
import org.renratro.sipximbot.TestConnection;

/**
 * Alice's and Bob's clients ask the bot for their Exchange contacts; the Exchange stand-in reads
 * mailbox folders under a temporary exchange-host. Pulls and settings re-reads run every 5 s.
 */
public class OutlookContactsTest {
    static {
        // Set in a static initializer so the property exists before setUp runs and before any bot
        // class used by this test is initialised.
        System.setProperty("justTesting", "true");
    }
    /**
     * Full address including the pauc resource; awaitChange requires notifications to be addressed
     * to exactly this string.
     */
    private static final String ALICE = "alice@localhost/pauc";
    /**
     * Upper bound in milliseconds for every polling loop; 70 s spans fourteen of the 5 s pull and
     * re-read cycles.
     */
    private static final long WAIT = 70000;

    /**
     * A class rule, so one folder serves every test and is deleted once after the whole class.
     */
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    /**
     * Rewritten by writeSettings; the bot is told to watch it through the conf folder handed to
     * the test bed.
     */
    private static File s_settings;
    private static File s_hostA;
    /**
     * Alice's mailbox directory under the first host, where contactFileChangesAreNotified adds,
     * edits and deletes a contact file.
     */
    private static File s_alice;
    private static TestConnection s_con;
    /**
     * Pre-incremented by ask, so request ids run "1", "2", … and never repeat across tests.
     */
    private static int s_id = 0;

    @BeforeClass
    public static void setUp() throws Exception {
        File conf = s_folder.newFolder("conf");
        s_hostA = s_folder.newFolder("exchange");
        // The mailbox folder is named by the bare address; no folder is made for bob, which is
        // what userWithoutMailboxGets404 relies on.
        s_alice = new File(s_hostA, "alice@localhost");
        s_alice.mkdir();
        // The phone is written with spaces; the first test expects it answered as the work phone
        // "+16135550142".
        write(new File(s_alice, "dave-dunn.properties"), "fullName=Dave Dunn\nbusinessPhone=+1 613 555 0142\n");
        write(new File(s_alice, "erin-evans.properties"), "fullName=Erin Evans\nemailAddress1=erin@example.com\n");
        s_settings = new File(conf, "sipxopenfire.xml");
        // Settings must name the first host before the test bed is built so the first pull finds
        // Alice's mailbox.
        writeSettings(s_hostA);
        // The users file path is made absolute from the working directory because the config lives
        // in the temporary folder.
        s_con = new OneXTestBed(conf, "usersFile=" + new File("conf/users.xml").getAbsolutePath())
                .m_connection;
        FullUsers.update();
        OutlookContacts.getInstance();
        // Blocks until both contacts are served with code 200, so no test starts before the first
        // pull has finished.
        awaitContacts(ALICE, 2);
    }

    /**
     * Writes the text and then forces the modification time at least 2 s past the previous one, so
     * a rewrite within one timestamp tick still looks changed to code that compares lastModified.
     * For a new file lastModified is 0, so before + 2000 is 2000 and Math.max keeps the real write
     * time.
     */
    private static void write(File file, String text) throws Exception {
        long before = file.lastModified();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(Math.max(before + 2000, file.lastModified()));
    }

    /**
     * With host null the exchange-host element is left out entirely; settingsFileChangesReconnect
     * expects 404 answers in that state.
     */
    private static void writeSettings(File host) throws Exception {
        write(s_settings, "<sipxopenfire-config><exchange-service-acct-name>svc</exchange-service-acct-name>"
                + "<exchange-service-acct-pwd>pw</exchange-service-acct-pwd>"
                + (host == null ? "" : "<exchange-host>" + host + "</exchange-host>") + "</sipxopenfire-config>");
    }

    /**
     * Sends one request as the given resource and returns the bot's single reply; a reply of
     * another type fails the cast with a ClassCastException.
     */
    private static ExternalContactsResponse ask(String from, int version) throws Exception {
        GetExternalContacts request = new GetExternalContacts();
        request.setId(Integer.toString(++s_id));
        request.setVersion(version);
        // Drains packets already sent, such as pending change notifications, so the one-reply
        // check below counts only the answer to this request.
        s_con.takeSent();
        s_con.injectMessage(from, request.toXml());
        List<Packet> sent = s_con.takeSent();
        assertEquals(1, sent.size());
        return (ExternalContactsResponse) parse(sent.get(0));
    }

    private static PaucMessage parse(Packet packet) throws Exception {
        // Replies are parsed with validity checking turned off.
        return PaucMessageFactory.createMessage(((Message) packet).getBody(), ValidityCheckMode.NEVER);
    }

    /** Asks until the answer is 200 with this many contacts (or 404 for -1). */
    private static ExternalContactsResponse awaitContacts(String from, int count) throws Exception {
        // Each round asks with version 0, so a 200 answer carries the full contact list; count -1
        // waits for a 404 instead. Rounds are 250 ms apart, and after WAIT the last reply's XML
        // goes into the failure message.
        long end = System.currentTimeMillis() + WAIT;
        while (true) {
            ExternalContactsResponse response = ask(from, 0);
            if (count < 0 ? response.getResponseCode() == 404
                    : response.getResponseCode() == 200 && response.getExternalContacts().size() == count) {
                return response;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no such answer, last " + response.toXml());
            }
            Thread.sleep(250);
        }
    }

    /**
     * Returns the first NotifyExternalContactsChanged in each drained batch, polling every 100 ms;
     * other packets taken in the same batch are discarded.
     */
    private static NotifyExternalContactsChanged awaitChange() throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            for (Packet packet : s_con.takeSent()) {
                PaucMessage msg = parse(packet);
                if (msg instanceof NotifyExternalContactsChanged) {
                    assertEquals(ALICE, packet.getTo());
                    return (NotifyExternalContactsChanged) msg;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no change notified");
    }

    @Test
    public void getExternalContactsAnswersTheMailboxThenNotModified() throws Exception {
        // Version 0 makes the bot answer in full with code 200 and its current version.
        ExternalContactsResponse response = ask(ALICE, 0);
        assertEquals(200, response.getResponseCode());
        // The test expects Dave first and Erin second in the list.
        ExternalContact dave = response.getExternalContacts().get(0);
        assertEquals("dave-dunn", dave.getId());
        assertEquals("Dave Dunn", dave.getFullName());
        assertEquals("+16135550142", dave.getWorkPhone());
        assertEquals("erin@example.com", response.getExternalContacts().get(1).getEmail());
        int version = response.getVersion();

        // Asking with the version just returned gives 304, no contacts and an unchanged version.
        response = ask(ALICE, version);
        assertEquals(304, response.getResponseCode());
        assertEquals(0, response.getExternalContacts().size());
        assertEquals(version, response.getVersion());
        // a client ahead of the bot makes it move past the client's version
        assertEquals(version + 6, ask(ALICE, version + 5).getVersion());
    }

    @Test
    public void userWithoutMailboxGets404() throws Exception {
        ExternalContactsResponse response = ask("bob@localhost/pauc", 0);
        assertEquals(404, response.getResponseCode());
        assertEquals(0, response.getVersion());
    }

    @Test
    public void contactFileChangesAreNotified() throws Exception {
        // Each file change moves the version by one: adding Gina gives version + 1, editing gives
        // + 2, deleting gives + 3.
        int version = ask(ALICE, 0).getVersion();
        File gina = new File(s_alice, "gina-gray.properties");
        write(gina, "fullName=Gina Gray\n");
        NotifyExternalContactsChanged change = awaitChange();
        assertEquals(ChangeTypeEnum.Added, change.getChangeType());
        assertEquals("Gina Gray", change.getExternalContact().getFullName());
        // The notification carries the bumped version, one past the baseline taken just before the
        // file was written.
        assertEquals(version + 1, change.getVersion());

        write(gina, "fullName=Gina Green\n");
        change = awaitChange();
        assertEquals(ChangeTypeEnum.Modified, change.getChangeType());
        assertEquals("Gina Green", change.getExternalContact().getFullName());

        // After deletion the notification still names the contact by its file name without
        // ".properties".
        gina.delete();
        change = awaitChange();
        assertEquals(ChangeTypeEnum.Deleted, change.getChangeType());
        assertEquals("gina-gray", change.getExternalContact().getId());
        assertEquals(version + 3, change.getVersion());
        // Asking with the stale baseline returns the current version, three past it.
        assertEquals(version + 3, ask(ALICE, version).getVersion());
    }

    @Test
    public void settingsFileChangesReconnect() throws Exception {
        // A second host root holding one contact for Alice, so the answer only changes once the
        // settings are re-read.
        File hostB = s_folder.newFolder("exchangeB");
        new File(hostB, "alice@localhost").mkdir();
        write(new File(hostB, "alice@localhost/frank-fox.properties"), "fullName=Frank Fox\n");
        // Only the settings change here; awaitContacts with 1 waits until the re-read switches to
        // host B and Frank is served.
        writeSettings(hostB);
        assertEquals("frank-fox", awaitContacts(ALICE, 1).getExternalContacts().get(0).getId());

        // Dropping the host element makes every answer a 404, which awaitContacts with -1 waits
        // for.
        writeSettings(null);
        awaitContacts(ALICE, -1);

        // gone for a while, then back
        s_settings.delete();
        // 6 s is longer than one 5 s settings re-read, so the bot polls at least once while the
        // file is absent.
        Thread.sleep(6000);
        writeSettings(s_hostA);
        // Pointing back at the first host restores its two contacts for the tests that follow.
        assertNotNull(awaitContacts(ALICE, 2));
    }
}

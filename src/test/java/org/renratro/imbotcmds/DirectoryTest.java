/*
 * Checks the corporate and personal directories end to end, and the snapshot comparison beneath
 * them. The first test resets the DirectoryManager singleton, logs the bot into the portal, waits
 * for corporate version 1, reads deltas from version 0, adds, modifies and deletes a personal
 * contact, then posts configuration and directory events to the portal and expects version 2 with
 * a one-entry delta. The second test works only on DirectorySnapshot and
 * SerializableDirectoryEntry objects built in memory. Every PAUC message is sent through the
 * request helper, which gives it a new id from m_id.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.AddPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.CurrentDirectoryVersionResponse;
import org.renratro.commons.paucparser.messages.DeletePersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.DirectoryDeltasResponse;
import org.renratro.commons.paucparser.messages.GetDirectoryDeltas;
import org.renratro.commons.paucparser.messages.GetPersonalDirectory;
import org.renratro.commons.paucparser.messages.ModifyPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.NotifyDirectoryChanged;
import org.renratro.commons.paucparser.messages.PersonalDirectoryResponse;
import org.renratro.commons.paucparser.messages.QueryCurrentDirectoryVersion;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryType.DirectoryTypeEnum;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.RestfulRequest;
import org.renratro.sipximbot.directory.DirectoryManager;
import org.renratro.sipximbot.directory.DirectorySnapshot;
import org.renratro.sipximbot.directory.SerializableDirectoryEntry;

/**
 * Alice's client reads the system directory (snapshots kept by DirectoryManager) and changes her
 * personal directory on the one-X portal stand-in (stubs/onex-data.xml: 3 users and 2 directory
 * entries; Alice has 2 personal contacts).
 */
public class DirectoryTest {
    private static final String ALICE = "alice@localhost";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    /**
     * Built inside the test, not in a setUp, because it is given a subfolder of the temporary
     * folder; the finally block stops it.
     */
    private OneXTestBed m_bed;
    /**
     * Request id counter, pre-incremented by request so each message gets a new id.
     */
    private int m_id;

    @Test
    public void systemAndPersonalDirectory() throws Exception {
        // Configuration goes in a conf subfolder; the var subfolder made next is where stored
        // snapshots are expected.
        m_bed = new OneXTestBed(m_folder.newFolder("conf"), new File("stubs/onex-data.xml"));
        try {
            File var = m_folder.newFolder("var");
            // var.dir is set before the manager is reset and the bot reconnects; the test later
            // waits for scsimbot/DirSnapShot-00000001.ser under this folder.
            System.setProperty("var.dir", var.getPath());
            // the bed's login started a directory manager: back to before the login
            Field manager = DirectoryManager.class.getDeclaredField("sInstance");
            manager.setAccessible(true);
            // Nulling the private static sInstance discards the manager made at the bed's login.
            manager.set(null, null);
            // With the session id invalidated, the deltas request just below expects 503.
            IPOServlet.invalidateClientSessionId();
            // asked before the bot is logged into the portal: no directory yet
            assertEquals(503, deltas(0, false).getResponseCode());
            // After the new login the directory reaches version 1 asynchronously, so the version
            // is polled rather than read once.
            assertTrue(IPOServlet.IPOConnect());
            assertEquals(1, awaitVersion(1));
            // version 0 was never kept: every entry, as a full resync; summaryOnly gives counts only
            DirectoryDeltasResponse full = deltas(0, false);
            assertEquals(200, full.getResponseCode());
            assertTrue(full.getFullResync());
            // 5 adds in the full resync: the data file's 3 users plus its 2 directory entries.
            assertEquals(5, full.getNumAdd());
            assertEquals(5, full.getDirectoryRecords().size());
            DirectoryDeltasResponse summary = deltas(0, true);
            assertEquals(5, summary.getNumAdd());
            // summaryOnly keeps the count at 5 but sends no records.
            assertEquals(0, summary.getDirectoryRecords().size());

            // personal directory: add, modify, delete; each change raises the personal version
            PersonalDirectoryResponse personal = (PersonalDirectoryResponse) request(new GetPersonalDirectory());
            assertEquals(2, personal.getDirectoryRecords().size());
            // The version is read once; each change below must raise it by exactly one.
            int version = personal.getVersion();
            AddPersonalDirectoryContact add = new AddPersonalDirectoryContact();
            // The new contact is sent with id 0; the id the portal gives it is read back by name.
            fill(add.getDirectoryRecord(), 0, "Fred Fox", "5550333");
            assertPersonalChange(add, ++version);
            // personalContact returns null for a missing name, and the getPrimPhone call would
            // then fail the test with a NullPointerException.
            DirectoryRecord fred = personalContact("Fred Fox");
            assertEquals("5550333", fred.getPrimPhone());
            ModifyPersonalDirectoryContact modify = new ModifyPersonalDirectoryContact();
            // Modify addresses the contact by the personal id read back above.
            fill(modify.getDirectoryRecord(), fred.getPersonalId(), "Fred Fox", "5550444");
            assertPersonalChange(modify, ++version);
            assertEquals("5550444", personalContact("Fred Fox").getPrimPhone());
            DeletePersonalDirectoryContact delete = new DeletePersonalDirectoryContact();
            // Delete sends the same personal id with a null phone.
            fill(delete.getDirectoryRecord(), fred.getPersonalId(), "Fred Fox", null);
            assertPersonalChange(delete, ++version);
            // After the delete the list is back to the data file's 2 contacts.
            assertEquals(2, ((PersonalDirectoryResponse) request(new GetPersonalDirectory())).getDirectoryRecords().size());

            // the system directory changes (Carol's cell number) once version 1 is stored
            File stored = new File(var, "scsimbot/DirSnapShot-00000001.ser");
            // Polls up to 300 times at 100 ms, about 30 seconds, until version 1 has been written.
            for (int i = 0; i < 300 && !stored.exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue(stored.exists());
            // Posts to the portal's /stub/events: a mobile number change for user carol, then a
            // GLOBAL directory event, both on device 203.
            RestfulRequest rr = new RestfulRequest(ImbotConfiguration.get().getOneXURL() + "/stub/events");
            assertTrue(rr.request("POST", rr.getConnection(null), "<Events><Event><device>203</device>"
                    + "<IPOConfigDataChangedEvent><userName>carol</userName><dataChangeEntries>"
                    + "<ipoConfigurationDataType>USER_MOBILE_NUMBER</ipoConfigurationDataType><value>5550303</value>"
                    + "</dataChangeEntries></IPOConfigDataChangedEvent></Event><Event><device>203</device>"
                    + "<DirectoryEvent><dirTypeChanged>GLOBAL</dirTypeChanged></DirectoryEvent></Event></Events>"));
            NotifyDirectoryChanged changed = m_bed.await(null, NotifyDirectoryChanged.class);
            // The GLOBAL directory event reaches the client as a corporate-type change.
            assertEquals(DirectoryTypeEnum.corporate, changed.getDirectoryType().getDirectoryType());
            assertEquals(2, awaitVersion(2));
            // Base version 1 was stored, so the answer is an incremental delta, not a full resync.
            DirectoryDeltasResponse delta = deltas(1, false);
            assertFalse(delta.getFullResync());
            assertEquals(2, delta.getCurrentVersion());
            // The changed entry shows as one add and no delete, because the snapshot diff adds an
            // entry again when its contents differ.
            assertEquals(1, delta.getNumAdd());
            assertEquals(0, delta.getNumDelete());
            assertEquals("Carol Cole", delta.getDirectoryRecords().get(0).getFullName());
            assertEquals("5550303", delta.getDirectoryRecords().get(0).getMobilePhone());
        } finally {
            // Runs even when an assertion fails, so the bed is always stopped.
            m_bed.stop();
        }
    }

    /**
     * The snapshot comparison: an entry whose contents changed is added again, a missing id
     * deleted; entries are equal only when every field is.
     */
    @Test
    public void snapshotDeltasAndEntryEquality() {
        SerializableDirectoryEntry a = entry(1, "Ann"), b = entry(2, "Ben"), c = entry(3, "Cy"), d = entry(4, "Di");
        SerializableDirectoryEntry b2 = entry(2, "Ben");
        // Entries with the same fields are equal and hash alike; changing one field, the XMPP ids,
        // breaks equality.
        assertEquals(b, b2);
        assertEquals(b.hashCode(), b2.hashCode());
        b2.setXmppIds("ben@localhost;");
        assertFalse(b.equals(b2));
        DirectorySnapshot before = snapshot(c, a, b);
        // compareTo is true for the same entries added in another order.
        assertTrue(snapshot(a, b, c).compareTo(before));
        List<SerializableDirectoryEntry> added = new ArrayList<SerializableDirectoryEntry>();
        List<SerializableDirectoryEntry> deleted = new ArrayList<SerializableDirectoryEntry>();
        DirectorySnapshot after = snapshot(d, b2, a);
        assertFalse(after.compareTo(before));
        // after holds ids 4, 2 changed and 1; before holds 3, 1 and 2. Id 1 is unchanged, id 2
        // changed and id 4 new are added, id 3 is deleted.
        assertEquals(0, after.getDeltas(before, added, deleted));
        // added comes out ordered by id, b2 before d, though d was added first.
        assertEquals(Arrays.asList(b2, d), added);
        assertEquals(Arrays.asList(c), deleted);
    }

    private static SerializableDirectoryEntry entry(long id, String name) {
        SerializableDirectoryEntry entry = new SerializableDirectoryEntry();
        entry.setId(id);
        entry.setFullName(name);
        return entry;
    }

    private static DirectorySnapshot snapshot(SerializableDirectoryEntry... entries) {
        // An anonymous subclass whose instance initializer calls addEntry for each entry, in the
        // order given; every snapshot here is built with 1.
        return new DirectorySnapshot(1) {
            {
                for (SerializableDirectoryEntry entry : entries) {
                    addEntry(entry);
                }
            }
        };
    }

    private PaucMessage request(PaucMessage request) throws Exception {
        // All PAUC requests in this class pass through here and get a new id before going out as
        // ALICE.
        request.setId(Integer.toString(++m_id));
        return m_bed.request(ALICE, request);
    }

    private DirectoryDeltasResponse deltas(int base, boolean summaryOnly) throws Exception {
        GetDirectoryDeltas request = new GetDirectoryDeltas();
        request.setBaseVersion(base);
        request.setSummaryOnly(summaryOnly);
        return (DirectoryDeltasResponse) request(request);
    }

    /** Waits for the corporate directory to reach the version, which it returns. */
    private int awaitVersion(int version) throws Exception {
        // Starting at -1 makes the loop query at least once.
        int current = -1;
        // Up to 100 queries 50 ms apart, about 5 seconds; if time runs out the last version seen
        // is returned, still below the target, so callers assert the result.
        for (int i = 0; i < 100 && current < version; i++) {
            QueryCurrentDirectoryVersion query = new QueryCurrentDirectoryVersion();
            query.getDirectoryType().setDirectoryType(DirectoryTypeEnum.corporate);
            current = ((CurrentDirectoryVersionResponse) request(query)).getVersion();
            Thread.sleep(50);
        }
        return current;
    }

    private void assertPersonalChange(PaucMessage change, int version) throws Exception {
        // One personal change must give 200, then a personal-type change notification, then
        // exactly the expected personal version.
        assertEquals(200, ((PaucGenericResponse) request(change)).getResponseCode());
        NotifyDirectoryChanged changed = m_bed.await(null, NotifyDirectoryChanged.class);
        assertEquals(DirectoryTypeEnum.personal, changed.getDirectoryType().getDirectoryType());
        QueryCurrentDirectoryVersion query = new QueryCurrentDirectoryVersion();
        query.getDirectoryType().setDirectoryType(DirectoryTypeEnum.personal);
        assertEquals(version, ((CurrentDirectoryVersionResponse) request(query)).getVersion());
    }

    private DirectoryRecord personalContact(String fullName) throws Exception {
        // Fetches the whole personal directory on each call and returns the first record with that
        // full name, or null.
        for (DirectoryRecord record : ((PersonalDirectoryResponse) request(new GetPersonalDirectory())).getDirectoryRecords()) {
            if (fullName.equals(record.getFullName())) {
                return record;
            }
        }
        return null;
    }

    private static void fill(DirectoryRecord record, int id, String fullName, String phone) {
        // Both id and personal id get the same value.
        record.setId(id);
        record.setPersonalId(id);
        record.setFullName(fullName);
        record.setPrimPhone(phone);
    }
}

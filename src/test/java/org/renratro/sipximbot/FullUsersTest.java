/*
 * Checks that FullUsers.update re-reads the users file only when it has changed, keeps the same
 * FullUser object for an unchanged entry, replaces an edited one while carrying its DND state, and
 * drops removed users. setUp writes fresh properties into a per-test folder, points conf.dir at it
 * and resets the configuration. writeUsers bumps the file time so each rewrite is seen as a
 * change.
 */
package org.renratro.sipximbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FullUsersTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    private File m_usersFile;

    @Before
    public void setUp() throws Exception {
        File conf = m_folder.getRoot();
        Files.write(new File(conf, "sipximbot.properties").toPath(),
                "sipxchangeDomainName=localhost\nusersFile=users.xml\n".getBytes(StandardCharsets.UTF_8));
        m_usersFile = new File(conf, "users.xml");
        System.setProperty("conf.dir", conf.getPath());
        // Reset so the configuration is read again from the folder just set.
        ImbotConfiguration.reset();
    }

    /**
     * Wraps the entries in a users element and forces the modification time at least 2 s past the
     * previous one, so two writes within one timestamp tick still count as a change.
     */
    private void writeUsers(String users) throws Exception {
        long before = m_usersFile.lastModified();
        Files.write(m_usersFile.toPath(), ("<users>" + users + "</users>").getBytes(StandardCharsets.UTF_8));
        m_usersFile.setLastModified(Math.max(before + 2000, m_usersFile.lastModified()));
    }

    @Test
    public void rereadKeepsUnchangedUsersAndDropsRemovedOnes() throws Exception {
        writeUsers("<user userName='201' displayName='Alice Able'/>"
                + "<user userName='202' displayName='Bob Baker'/><user userName='203'/>");
        FullUsers first = FullUsers.update();
        FullUser alice = first.isValidUser("201");
        FullUser bob = first.isValidUser("202");
        // DND is set on both users so the test can see which objects survive a re-read and which
        // state moves to new ones.
        alice.setDND(true);
        bob.setDND(true);
        // With the file untouched, update returns the very same instance.
        assertSame(first, FullUsers.update());

        writeUsers("<user userName='201' displayName='Alice Able'/><user userName='202' displayName='Bob B.'/>");
        FullUsers second = FullUsers.update();
        assertNotSame(first, second);
        // Alice's entry is unchanged, so the same object comes through; Bob's new display name
        // yields a new object that still has DND on.
        assertSame(alice, second.isValidUser("201"));
        FullUser newBob = second.isValidUser("202");
        assertNotSame(bob, newBob);
        assertEquals("Bob B.", newBob.getDisplayName());
        assertTrue(newBob.isDNDOn());
        // User 203 is gone from the second file, so lookups return null and two users remain.
        assertNull(second.isValidUser("203"));
        assertEquals(2, FullUsers.getUsers().size());
    }
}

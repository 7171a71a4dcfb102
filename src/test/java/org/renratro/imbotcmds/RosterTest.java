/*
 * Tests Alice's roster requests and a disabled-account event as they reach the presence plugin.
 * Each test gets a fresh temporary folder, a test bed loaded from stubs/onex-data.xml and a
 * started plugin, and tearDown stops the plugin before the bed. code sends a request from Alice
 * and returns its response code. add and delete build requests that target Bob, and pluginHas is
 * then asked what the plugin holds.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renratro.imbotcmds.CallTest.ALICE;
import static org.renratro.imbotcmds.CallTest.BOB;
import static org.renratro.imbotcmds.OneXTestBed.pluginHas;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.AddToRoster;
import org.renratro.commons.paucparser.messages.DeleteFromRoster;
import org.renratro.stubs.PresencePluginStub;

import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangeEntry;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangedEvent;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigurationDataType;

/**
 * Alice's roster requests and the portal's account changes, as they reach the presence plugin
 * stand-in.
 */
public class RosterTest {
    /**
     * A per-test rule, so every test starts from an empty folder.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    private OneXTestBed m_bed;
    private PresencePluginStub m_plugin;

    @Before
    public void setUp() throws Exception {
        m_bed = new OneXTestBed(m_folder.getRoot(), new File("stubs/onex-data.xml"));
        // The plugin is started after the test bed exists and is stopped first in tearDown.
        m_plugin = OneXTestBed.startPlugin();
    }

    @After
    public void tearDown() throws Exception {
        m_plugin.stop();
        m_bed.stop();
    }

    /**
     * The caller supplies the request id; every reply is read as a generic response code.
     */
    private int code(PaucMessage request) throws Exception {
        return ((PaucGenericResponse) m_bed.request(ALICE, request)).getResponseCode();
    }

    private static AddToRoster add(String id) {
        AddToRoster add = new AddToRoster(id);
        add.setJid(BOB);
        return add;
    }

    private static DeleteFromRoster delete(String id) {
        DeleteFromRoster delete = new DeleteFromRoster(id);
        delete.setJid(BOB);
        return delete;
    }

    @Test
    public void rosterRequestsChangeTheRoster() throws Exception {
        // An add and then a delete take the roster from holding Bob back to the empty list "[]".
        assertEquals(200, code(add("1")));
        assertTrue(pluginHas("roster", ALICE, "[bob@localhost]"));
        assertEquals(200, code(delete("2")));
        assertTrue(pluginHas("roster", ALICE, "[]"));
    }

    @Test
    public void pluginDown() throws Exception {
        // With the plugin stopped, both roster requests answer 500.
        m_plugin.stop();
        assertEquals(500, code(add("1")));
        assertEquals(500, code(delete("2")));
    }

    @Test
    public void disabledUsersSessionsAreClosed() throws Exception {
        // One change entry marks the account status false; the event names user bob and is fed in
        // for extension 202, after which the plugin's user record for bob must read "bob: 1".
        IPOConfigDataChangeEntry entry = new IPOConfigDataChangeEntry();
        entry.ipoConfigurationDataType = IPOConfigurationDataType.USER_ACCOUNT_STATUS;
        entry.value = "false";
        IPOConfigDataChangedEvent disabled = new IPOConfigDataChangedEvent();
        disabled.userName = "bob";
        disabled.dataChangeEntries.add(entry);
        m_bed.pbxEvent("202", disabled);
        assertTrue(pluginHas("user", "bob", "bob: 1"));
    }
}

/*
 * Tests IPOServlet directly: the portal login and subscription, click to call over HTTP on
 * /ipo/rest, and PBX events that no PAUC command brings about. Each test gets a fresh test bed,
 * and Alice's client first sends a DND query so her PAUC resource is known. Events are raised with
 * pbxEvent, and the stub posts them to the servlet, which turns them into notifications to her
 * client. Each await takes the oldest matching notification, so the three system-state
 * notifications are read in the order their events were sent.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.avaya.common.csta.BackInServiceEvent;
import com.avaya.common.csta.CSTACommonArguments;
import com.avaya.common.csta.CSTAPrivateData;
import com.avaya.common.csta.CallInformationEvent;
import com.avaya.common.csta.ConnectionID;
import com.avaya.common.csta.DeviceID;
import com.avaya.common.csta.EventCause;
import com.avaya.common.csta.ExtendedDeviceID;
import com.avaya.common.csta.OutOfServiceEvent;
import com.avaya.common.csta.SystemStatus;
import com.avaya.common.csta.SystemStatusValue;
import com.avaya.common.csta.extensions.AdditionalCallInfo;
import com.avaya.common.csta.extensions.AdditionalInfo;
import com.avaya.common.csta.extensions.AdditionalService;
import com.avaya.common.csta.extensions.PartyInfo;
import com.avaya.common.openapi.HAConfig;
import com.avaya.common.openapi.HAConfigurationChangeEvent;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangeEntry;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangedEvent;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigurationDataType;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.messages.NotifyCallEstablished;
import org.renratro.commons.paucparser.messages.NotifyParticipantEnteredConference;
import org.renratro.commons.paucparser.messages.NotifyServerAddressesChanged;
import org.renratro.commons.paucparser.messages.NotifySystemStateChanged;
import org.renratro.commons.paucparser.messages.NotifyTwinningAllowedChanged;
import org.renratro.commons.paucparser.messages.QueryDNDState;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.ImbotConfiguration;

/**
 * IPOServlet itself: the portal login and subscription, click to call on /ipo/rest, and the PBX events no
 * command test brings about. Alice (201) has mobility; her client has sent a request, so her PAUC resource is known.
 */
public class IPOServletTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    /**
     * Created before each test and stopped after it; stopping drops the users' calls, so call 77
     * does not leak into the next test.
     */
    private OneXTestBed m_bed;

    @Before
    public void setUp() throws Exception {
        m_bed = new OneXTestBed(m_folder.getRoot(), new File("stubs/onex-data.xml"));
        // The reply is not checked; the request only makes Alice's resource known to the bot.
        m_bed.request(CallTest.ALICE, new QueryDNDState("s1"));
    }

    @After
    public void tearDown() throws Exception {
        m_bed.stop();
    }

    @Test
    public void portalLoginSubscribesAndEventsArrive() throws Exception {
        String old = IPOServlet.getClientSessionId();
        IPOServlet.invalidateClientSessionId();
        // After invalidating, IPOConnect must log in again and return a session id that is
        // non-null and different from the old one.
        assertTrue(IPOServlet.IPOConnect());
        assertNotNull(IPOServlet.getClientSessionId());
        assertNotEquals(old, IPOServlet.getClientSessionId());
        // events of the new subscription, none of which a command brings about
        HAConfigurationChangeEvent ha = new HAConfigurationChangeEvent();
        ha.haConfiguration = new HAConfig();
        ha.haConfiguration.primaryServer = "ipo1.localhost";
        ha.haConfiguration.secondaryServer = "ipo2.localhost";
        m_bed.pbxEvent("201", ha);
        NotifyServerAddressesChanged addresses = m_bed.await(null, NotifyServerAddressesChanged.class);
        assertEquals("ipo1.localhost", addresses.getPrimaryServerAddress());
        assertEquals("ipo2.localhost", addresses.getSecondaryServerAddress());
        SystemStatus down = new SystemStatus();
        down.sysStatRegisterID = "localhost";
        // DISABLED is reported as the system being down.
        down.systemStatus = SystemStatusValue.DISABLED;
        m_bed.pbxEvent("201", down);
        assertFalse(m_bed.await(null, NotifySystemStateChanged.class).getSystemIsUp());
        BackInServiceEvent back = new BackInServiceEvent();
        back.cause = EventCause.FORCED_TRANSITION;
        back.device = new ExtendedDeviceID();
        back.device.deviceIdentifier = new DeviceID();
        back.device.deviceIdentifier.value = "201";
        m_bed.pbxEvent("201", back);
        assertTrue(m_bed.await(null, NotifySystemStateChanged.class).getSystemIsUp());
        OutOfServiceEvent out = new OutOfServiceEvent();
        out.cause = EventCause.FORCED_TRANSITION;
        // Reuses the device of the back-in-service event, extension 201.
        out.device = back.device;
        m_bed.pbxEvent("201", out);
        assertFalse(m_bed.await(null, NotifySystemStateChanged.class).getSystemIsUp());
        // a call in progress, told by a call information event (no called or calling device)
        AdditionalCallInfo info = new AdditionalCallInfo();
        info.callingPartyInfo = new PartyInfo();
        info.callingPartyInfo.number = "201";
        info.calledPartyInfo = new PartyInfo();
        info.calledPartyInfo.number = "202";
        CallInformationEvent callInfo = new CallInformationEvent();
        callInfo.connection = new ConnectionID();
        callInfo.connection.callID = "77";
        callInfo.extensions = new CSTACommonArguments();
        callInfo.extensions.privateData = new CSTAPrivateData();
        callInfo.extensions.privateData.privateContent = new CSTAPrivateData.Private();
        // Fills the private content with ISCONFERENCECALL.intValue() AdditionalInfo entries; only
        // the first carries the call information.
        for (int i = 0; i < AdditionalService.ISCONFERENCECALL.intValue(); i++) {
            callInfo.extensions.privateData.privateContent.any.add(new AdditionalInfo());
        }
        ((AdditionalInfo) callInfo.extensions.privateData.privateContent.any.get(0)).any = info;
        m_bed.pbxEvent("201", callInfo);
        NotifyCallEstablished established = m_bed.await(null, NotifyCallEstablished.class);
        // The call id comes from the connection, and the far end is the called party, 202, since
        // Alice at 201 is the caller.
        assertEquals("77 202", established.getCall().getCallId() + " " + established.getCall().getFarEndNumber());
        IPOConfigDataChangeEntry entry = new IPOConfigDataChangeEntry();
        // Turning on the mobility feature for the user alice is reported as twinning now being
        // allowed.
        entry.ipoConfigurationDataType = IPOConfigurationDataType.USER_MOBILITY_FEATURES_ENABLED;
        entry.value = "true";
        IPOConfigDataChangedEvent changed = new IPOConfigDataChangedEvent();
        changed.userName = "alice";
        changed.dataChangeEntries.add(entry);
        m_bed.pbxEvent("201", changed);
        assertTrue(m_bed.await(null, NotifyTwinningAllowedChanged.class).getIsFeatureAllowed());
    }

    @Test
    public void clickToCall() throws Exception {
        // Click to call from 201 to 202 answers 200, and Alice's client is then told of a call
        // established with 202.
        assertEquals(200, post("call/201/202"));
        assertEquals("202", m_bed.await(null, NotifyCallEstablished.class).getCall().getFarEndNumber());
        // Alice joins her own conference
        assertEquals(200, post("conf/202/201"));
        // The conference Alice joins is reported with conference extension 6201.
        assertEquals("6201", m_bed.await(null, NotifyParticipantEnteredConference.class).getConferenceExtension());
        // a number that reaches nobody
        assertEquals(404, post("call/201/999"));
    }

    /**
     * Sends a bodyless POST to the servlet on the configured HTTP port; getResponseCode performs
     * the request and returns its status.
     */
    private static int post(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:"
                + ImbotConfiguration.get().getHttpPort() + "/ipo/rest/" + path).openConnection();
        conn.setRequestMethod("POST");
        return conn.getResponseCode();
    }
}

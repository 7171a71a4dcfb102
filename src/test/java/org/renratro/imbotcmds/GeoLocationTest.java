/*
 * Tests location sharing through the bot, with Alice's client reporting its location and Bob's
 * client querying and observing it. Both tests run against one bot started once for the class, so
 * users, stored locations and observers persist between them. The first test walks the whole cycle
 * in order: a full update, a query, starting observation, a delta update that also draws Alice
 * onto a map file for Bob, deletion and stopping. The second test checks the 404 replies for an
 * unknown JID and for a stop that was never started.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renratro.imbotcmds.FindFollowTest.ALICE;
import static org.renratro.imbotcmds.FindFollowTest.BOB;
import static org.renratro.imbotcmds.FindFollowTest.code;
import static org.renratro.imbotcmds.FindFollowTest.pauc;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.CurrentLocationResponse;
import org.renratro.commons.paucparser.messages.NotifyLocateNow;
import org.renratro.commons.paucparser.messages.NotifyLocationBeingObserved;
import org.renratro.commons.paucparser.messages.NotifyLocationInfoNoLongerAvailable;
import org.renratro.commons.paucparser.messages.NotifyLocationNotBeingObserved;
import org.renratro.commons.paucparser.messages.NotifyLocationUpdated;
import org.renratro.commons.paucparser.messages.QueryCurrentLocation;
import org.renratro.commons.paucparser.messages.RequestDeleteLocationInfo;
import org.renratro.commons.paucparser.messages.RequestStartLocationUpdates;
import org.renratro.commons.paucparser.messages.RequestStartLocationUpdatesResponse;
import org.renratro.commons.paucparser.messages.RequestStopLocationUpdates;
import org.renratro.commons.paucparser.messages.complextypes.LocationInformation;
import org.renratro.sipximbot.TestConnection;

/**
 * GeoLocation through IMBot and MessageHandler: Alice's client reports its location, Bob's
 * client queries and observes it.
 */
public class GeoLocationTest {
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    /**
     * One connection for both tests, so anything one test leaves stored in the bot is still there
     * for the other.
     */
    private static TestConnection s_con;

    @BeforeClass
    public static void setUp() throws Exception {
        s_con = FindFollowTest.startBot(s_folder.getRoot());
    }

    /**
     * Returns what the bot sent in answer to this one message, in sending order; the assertions
     * below index into it.
     */
    private static List<Message> send(String from, PaucMessage msg) {
        return FindFollowTest.send(s_con, from, msg);
    }

    /**
     * Builds an update from Alice's full JID; with isDelta true, fields left unset keep their
     * stored values, as the merged result further down shows.
     */
    private static NotifyLocationUpdated update(boolean isDelta) {
        NotifyLocationUpdated update = new NotifyLocationUpdated();
        update.setFullJid(ALICE);
        update.setIsDelta(isDelta);
        return update;
    }

    @Test
    public void storesQueriesAndPassesOnLocations() throws Exception {
        NotifyLocationUpdated update = update(false);
        LocationInformation info = update.getLocationInformation();
        info.setLatitude("45.42");
        info.setLongitude("-75.69");
        info.setPrecision(Locate.PRECISION_MAX);
        info.setTimestamp("12-12-2026 10:00:00 +0000");
        info.setCity("Ottawa");
        // A first full location is only stored, so nothing is sent back.
        assertTrue(send(ALICE, update).isEmpty());

        QueryCurrentLocation query = new QueryCurrentLocation();
        query.setJid("alice@localhost");
        // The query yields two messages: the current location for Bob first, then a
        // NotifyLocateNow sent to Alice.
        List<Message> sent = send(BOB, query);
        CurrentLocationResponse current = pauc(sent.get(0));
        assertEquals(ALICE, sent.get(1).getTo());
        assertTrue(pauc(sent.get(1)) instanceof NotifyLocateNow);
        assertEquals(ALICE + " Ottawa", current.getFullLocations().get(0).getFullJid() + " "
                + current.getFullLocations().get(0).getLocationInformation().getCity());

        RequestStartLocationUpdates start = new RequestStartLocationUpdates();
        start.setJid("alice@localhost");
        // Starting observation answers Bob with the observed full JIDs and tells Alice that Bob
        // now observes her.
        sent = send(BOB, start);
        assertEquals(ALICE, ((RequestStartLocationUpdatesResponse) pauc(sent.get(0))).getObservedFullJids().get(0).getValue());
        assertEquals(ALICE, sent.get(1).getTo());
        assertEquals(BOB, ((NotifyLocationBeingObserved) pauc(sent.get(1))).getObservers().get(0).getValue());

        // Locate waits for Alice's next location to draw it on Bob's map
        File map = new File(s_folder.getRoot(), "map");
        // Seeds the map file with the marker line; after the update, the file is expected to
        // contain Alice's coordinates.
        Files.write(map.toPath(), "// INSERT-MARKER-HERE\n".getBytes());
        // Puts Bob on Alice's locate poke list under the map name "map", so her next update is
        // drawn for him.
        ImbotCommand.getImUserByJid(ALICE).addToLocatePokeList(ImbotCommand.getImUserByJid(BOB), "map");
        update = update(true);
        update.getLocationInformation().setStreet("Main St");
        update.getLocationInformation().setPrecision(Locate.PRECISION_MAX);
        update.getLocationInformation().setTimestamp("12-12-2026 10:05:00 +0000");
        // Bob, as observer, gets the delta merged with the stored location: latitude and city come
        // from the first update, street and timestamp from this one.
        sent = send(ALICE, update);
        assertEquals(BOB, sent.get(0).getTo());
        LocationInformation merged = ((NotifyLocationUpdated) pauc(sent.get(0))).getLocationInformation();
        assertEquals("45.42 Main St Ottawa 12-12-2026 10:05:00 +0000", merged.getLatitude() + " " + merged.getStreet()
                + " " + merged.getCity() + " " + merged.getTimestamp());
        // The delta carries no coordinates, so the map is drawn with the stored ones, 45.42 and
        // -75.69.
        assertTrue(new String(Files.readAllBytes(map.toPath())).contains("LatLng(45.42,-75.69)"));
        // Walks the JVM's open descriptors under /proc/self/fd and asserts that none still points
        // at the map file, so the map writer has closed it; a descriptor whose target no longer
        // exists is read as "" and passes.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            String target = fd.exists() ? Files.readSymbolicLink(fd.toPath()).toString() : "";
            assertFalse(target, target.startsWith(map.getCanonicalPath()));
        }

        RequestDeleteLocationInfo delete = new RequestDeleteLocationInfo();
        delete.addNewLocations().setValue(ALICE);
        // Alice deleting her own info gets 200, Bob as observer is told it is gone, and his next
        // query finds an empty location list.
        sent = send(ALICE, delete);
        assertEquals(200, code(sent.get(0)));
        assertEquals(BOB, sent.get(1).getTo());
        assertEquals(ALICE, ((NotifyLocationInfoNoLongerAvailable) pauc(sent.get(1))).getFullJid());
        assertTrue(((CurrentLocationResponse) pauc(send(BOB, query).get(0))).getFullLocations().isEmpty());

        RequestStopLocationUpdates stop = new RequestStopLocationUpdates();
        stop.setJid("alice@localhost");
        // Bob stopping gets 200, and a NotifyLocationNotBeingObserved follows as the second
        // message.
        sent = send(BOB, stop);
        assertEquals(200, code(sent.get(0)));
        assertTrue(pauc(sent.get(1)) instanceof NotifyLocationNotBeingObserved);
    }

    @Test
    public void refusesUnknownJidsAndStopsWithoutStart() throws Exception {
        QueryCurrentLocation query = new QueryCurrentLocation();
        query.setJid("zed@localhost");
        // A JID the bot does not know gets 404.
        assertEquals(404, code(send(BOB, query).get(0)));
        // Clears any location Alice still has stored; the reply is not checked.
        send(ALICE, new RequestDeleteLocationInfo());
        RequestStopLocationUpdates stop = new RequestStopLocationUpdates();
        stop.setJid("alice@localhost");
        // Alice never started observing herself, so the stop yields exactly one message, a 404,
        // and no notification.
        List<Message> sent = send(ALICE, stop);
        assertEquals(1, sent.size());
        assertEquals(404, code(sent.get(0)));
    }
}

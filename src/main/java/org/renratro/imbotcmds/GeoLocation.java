/*
 * Routes location messages by class. NotifyLocationUpdated and RequestDeleteLocationInfo act on
 * the sender's own IMUser. QueryCurrentLocation, RequestStartLocationUpdates and
 * RequestStopLocationUpdates first resolve the JID they name to the target's IMUser and answer 404
 * if there is none. Observers are kept as the m_peer of whoever started updates, and updated and
 * removed locations are pushed to them. An update also draws the pending Locate maps taken from
 * the IMUser, while start and stop tell the located user whether anyone is observing. A
 * notification gets no response; for every other request the response goes out before any event.
 */
package org.renratro.imbotcmds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.util.StringUtils;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.CurrentLocationResponse;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.NotifyLocationBeingObserved;
import org.renratro.commons.paucparser.messages.NotifyLocationInfoNoLongerAvailable;
import org.renratro.commons.paucparser.messages.NotifyLocationNotBeingObserved;
import org.renratro.commons.paucparser.messages.NotifyLocationUpdated;
import org.renratro.commons.paucparser.messages.QueryCurrentLocation;
import org.renratro.commons.paucparser.messages.RequestDeleteLocationInfo;
import org.renratro.commons.paucparser.messages.RequestStartLocationUpdates;
import org.renratro.commons.paucparser.messages.RequestStartLocationUpdatesResponse;
import org.renratro.commons.paucparser.messages.RequestStopLocationUpdates;
import org.renratro.commons.paucparser.messages.complextypes.FullLocation;
import org.renratro.commons.paucparser.messages.complextypes.LocationInformation;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.GeoLocationInfo;
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.Localizer;

/**
 * Location requests: a client's location updates, queries of another user's locations, and the
 * start and stop of location updates for the peer (the requesting client's full JID). Locations
 * and observers are kept on the IMUser of the located user.
 */
public class GeoLocation extends ImbotCommand {
    private PaucMessage m_request;
    /**
     * For updates and deletes this is the sender's IMUser; the other requests use the target's
     * IMUser instead.
     */
    private IMUser m_imUser;
    /**
     * Full JID of the requesting client: the observer entry that start adds and stop removes, also
     * passed to updateLocation.
     */
    private String m_peer;

    public GeoLocation(FullUser user, Localizer localizer, PaucMessage request, IMUser imUser, String peer) {
        super(user, localizer, true);
        m_request = request;
        m_imUser = imUser;
        m_peer = peer;
    }

    public void process(Chat chat) {
        if (m_request instanceof NotifyLocationUpdated) {
            locationUpdated((NotifyLocationUpdated) m_request);
        } else if (m_request instanceof RequestDeleteLocationInfo) {
            deleteLocations(chat, (RequestDeleteLocationInfo) m_request);
        } else {
            // Any request that is neither a query nor a start is taken as
            // RequestStopLocationUpdates here.
            String jid = m_request instanceof QueryCurrentLocation ? ((QueryCurrentLocation) m_request).getJid()
                    : m_request instanceof RequestStartLocationUpdates ? ((RequestStartLocationUpdates) m_request).getJid()
                    : ((RequestStopLocationUpdates) m_request).getJid();
            // The JID may be bare or full; only queryLocation makes use of the difference.
            IMUser target = getImUserByJid(jid);
            if (target == null) {
                GenericResponse resp = new GenericResponse(m_request.getId());
                resp.setResponseCode(404);
                resp.setResponseDetails("User with JID " + jid + " not found.");
                sendResponse(chat, resp);
            } else if (m_request instanceof QueryCurrentLocation) {
                queryLocation(chat, jid, target);
            } else if (m_request instanceof RequestStartLocationUpdates) {
                startUpdates(chat, target);
            } else {
                stopUpdates(chat, jid, target);
            }
        }
    }

    /**
     * Stores the client's location, merging a delta into the stored one, passes it on to the
     * observers and draws it on the maps Locate waits for. A notification gets no reply.
     */
    private void locationUpdated(NotifyLocationUpdated update) {
        // updateLocation returns the merged location, so the forward below carries the whole state
        // and is marked as not a delta, even when the client sent only a delta.
        GeoLocationInfo location = m_imUser.updateLocation(update.getFullJid(), update.getLocationInformation(),
                update.getIsDelta(), m_peer);
        NotifyLocationUpdated forward = new NotifyLocationUpdated();
        forward.setFullJid(location.getFullJid());
        forward.setIsDelta(false);
        LocationInformation info = forward.getLocationInformation();
        location.fill(info);
        // Each observer name is resolved through IMBot.findUser, and the same forward object is
        // sent to all of them.
        for (String observer : m_imUser.getLocationObservers()) {
            IMBot.sendEvent(IMBot.findUser(observer), forward);
        }
        // Map labels use the located user's name and extension; a null status is passed as an
        // empty string.
        String label = Locate.formatUserLabel(m_user.getDisplayName(), m_user.getUserName());
        String status = m_imUser.getStatus() == null ? "" : m_imUser.getStatus();
        // Each pending Locate request is keyed by the requesting IMUser, with the string passed to
        // updateMapFile as its value; the date is formatted for the requester and the map uses the
        // requester's locale.
        for (Map.Entry<IMUser, String> poke : m_imUser.takeLocatePokeList().entrySet()) {
            FullUser requester = poke.getKey().getUser();
            Locate.updateMapFile(poke.getValue(), label, info,
                    Locate.i18nLocationDate(Locate.parseLocationDate(info.getTimestamp()), requester),
                    m_imUser.getPresence(), status, requester.getLocale());
        }
    }

    /**
     * Answers the known locations of the user, or of the one resource a full JID names, then asks
     * the user's client for a fresh one.
     */
    private void queryLocation(Chat chat, String jid, IMUser target) {
        CurrentLocationResponse resp = new CurrentLocationResponse(m_request.getId());
        // A JID equal to its own bare form is bare and matches every known location, e.g. "a@b"
        // matches all while "a@b/phone" matches only that resource.
        boolean bare = jid.equals(StringUtils.parseBareAddress(jid));
        for (GeoLocationInfo location : target.getKnownLocations()) {
            if (bare || jid.equals(location.getFullJid())) {
                FullLocation full = resp.addNewFullLocation();
                full.setFullJid(location.getFullJid());
                location.fill(full.getLocationInformation());
            }
        }
        // A user with no matching location still gets 200, just with no locations in it.
        resp.setResponseCode(200);
        sendResponse(chat, resp);
        // The locate-now notification goes only to providers and only after the reply, so the
        // answer holds the locations known at that moment.
        if (target.isLocationProvider()) {
            target.sendLocateNowNotification();
        }
    }

    private void startUpdates(Chat chat, IMUser target) {
        // Added before the notification below, so the observer list sent to the located user
        // includes this peer.
        target.addLocationObserver(m_peer);
        RequestStartLocationUpdatesResponse resp = new RequestStartLocationUpdatesResponse(m_request.getId());
        for (GeoLocationInfo location : target.getKnownLocations()) {
            resp.addNewObservedFullJid().setValue(location.getFullJid());
        }
        resp.setResponseCode(200);
        sendResponse(chat, resp);
        NotifyLocationBeingObserved notification = new NotifyLocationBeingObserved();
        for (String observer : target.getLocationObservers()) {
            notification.addNewObservers().setValue(observer);
        }
        // The located user gets the full observer list, not just the newcomer.
        IMBot.sendEvent(target.getUser(), notification);
    }

    private void stopUpdates(Chat chat, String jid, IMUser target) {
        GenericResponse resp = new GenericResponse(m_request.getId());
        // removeLocationObserver reports whether the peer was observing, so a second stop answers
        // 404.
        if (target.removeLocationObserver(m_peer)) {
            resp.setResponseCode(200);
        } else {
            resp.setResponseCode(404);
            resp.setResponseDetails(m_peer + " is not observing " + jid + ".");
        }
        sendResponse(chat, resp);
        // Only a successful stop that leaves no observers tells the located user that nobody is
        // observing.
        if (resp.getResponseCode() == 200 && target.getLocationObservers().isEmpty()) {
            IMBot.sendEvent(target.getUser(), new NotifyLocationNotBeingObserved());
        }
    }

    /**
     * Removes the named locations of the user, or all of them when none is named, and tells the
     * observers which are no longer available.
     */
    private void deleteLocations(Chat chat, RequestDeleteLocationInfo request) {
        List<String> names = new ArrayList<String>();
        for (PullParsableStringType location : request.getLocations()) {
            names.add(location.getValue());
        }
        // Only the locations actually removed are announced below; the reply is 200 whatever was
        // removed, even nothing.
        List<String> removed = m_imUser.removeLocations(names);
        GenericResponse resp = new GenericResponse(m_request.getId());
        resp.setResponseCode(200);
        sendResponse(chat, resp);
        for (String fullJid : removed) {
            // One notification per removed location, each sent to every current observer.
            NotifyLocationInfoNoLongerAvailable notification = new NotifyLocationInfoNoLongerAvailable();
            notification.setFullJid(fullJid);
            for (String observer : m_imUser.getLocationObservers()) {
                IMBot.sendEvent(IMBot.findUser(observer), notification);
            }
        }
    }
}

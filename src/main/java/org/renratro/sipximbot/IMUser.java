package org.renratro.sipximbot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.messages.NotifyLocateNow;
import org.renratro.commons.paucparser.messages.complextypes.LocationInformation;
import org.renratro.csta.Calls;
import org.renratro.imbotcmds.Follow;

/**
 * The IM-side state of one user: the FullUser it stands for, the calls the PBX reports for the
 * user, where the user currently is, the presence last seen and the client resource that speaks
 * PAUC. One IMUser lives per user for the life of the bot (IMBot keeps them by bare JID).
 */
public class IMUser {

    public enum UserPresence {
        AVAILABLE,
        AWAY,
        EXTENDED_AWAY,
        DO_NOT_DISTURB,
        OFFLINE
    }

    private FullUser m_user;

    /**
     * The end of the user's last call makes the user more available to the followers (told
     * outside the lock on the calls).
     */
    private Calls m_calls = new Calls() {
        // When removeCall returns false, the followers are told "idle" from the thread that
        // removed the call.
        @Override
        public boolean removeCall(String callId) {
            boolean onACall = super.removeCall(callId);
            if (!onACall) {
                tellFollowers("idle");
            }
            return onACall;
        }
    };

    /**
     * The user starts OFFLINE, so the first available presence counts as more available and
     * reaches the followers.
     */
    private UserPresence m_presence = UserPresence.OFFLINE;

    private String m_status;

    /**
     * Full JID of the client resource that speaks PAUC; null when none is connected.
     */
    private String m_paucResource;

    /**
     * The chat in which the user last typed plain text; call progress lines go there.
     */
    private Chat m_textChat;

    /**
     * The IMUsers that follow someone.
     */
    private static Set<IMUser> s_followers = ConcurrentHashMap.newKeySet();

    /**
     * User names (extensions) of the users this user follows.
     */
    private Set<String> m_followed = new LinkedHashSet<String>();

    /**
     * The last known location of each of the user's client resources, by full JID.
     */
    private Map<String, GeoLocationInfo> m_locations = new LinkedHashMap<String, GeoLocationInfo>();

    /**
     * The resource that last reported a location.
     */
    private String m_locationProvider;

    /**
     * Full JIDs of the clients that asked for this user's location updates.
     */
    private Set<String> m_locationObservers = new LinkedHashSet<String>();

    /**
     * Map files waiting for this user's next location, by the user who asked to locate.
     */
    private Map<IMUser, String> m_locatePokeList = new HashMap<IMUser, String>();

    public IMUser(FullUser user) {
        m_user = user;
    }

    public synchronized FullUser getUser() {
        return m_user;
    }

    public synchronized void setUser(FullUser user) {
        m_user = user;
    }

    public Calls getCalls() {
        return m_calls;
    }

    /**
     * Where the user said to be reached; nothing in this version records it, so none is known.
     */
    public Destination getAt() {
        return null;
    }

    public synchronized UserPresence getPresence() {
        return m_presence;
    }

    public synchronized String getStatus() {
        return m_status;
    }

    /**
     * A presence higher in UserPresence than the one before makes the user more available to the
     * followers.
     */
    public void setPresence(UserPresence presence, String status) {
        boolean moreAvailable;
        synchronized (this) {
            // Depends on the declaration order of UserPresence, where earlier means more
            // available. AWAY to AVAILABLE tells followers "available". AVAILABLE to AWAY tells
            // nothing. Reordering the enum changes who gets told.
            moreAvailable = presence.compareTo(m_presence) < 0;
            m_presence = presence;
            m_status = status;
        }
        if (moreAvailable) {
            // Called outside the lock, so this user's lock is not held while each follower's lock
            // is taken.
            tellFollowers(presence.name().toLowerCase());
        }
    }

    public synchronized String getPaucResource() {
        return m_paucResource;
    }

    /**
     * A newly connected PAUC resource has not seen the calls yet, so the calls cache is marked
     * invalid and the first call query fetches the call state from the PBX.
     */
    public synchronized void setPaucResource(String fullJid) {
        // null (resource gone) and the same resource again leave the cache as it was.
        if (fullJid != null && !fullJid.equals(m_paucResource)) {
            m_calls.setCallsCacheValid(false);
        }
        m_paucResource = fullJid;
    }

    public synchronized boolean isPaucResourceConnected() {
        return m_paucResource != null;
    }

    public synchronized Chat getTextChat() {
        return m_textChat;
    }

    public synchronized void setTextChat(Chat chat) {
        m_textChat = chat;
    }

    /**
     * @return false if the user was followed already
     */
    public synchronized boolean follow(String userName) {
        // Added on every call. The set keeps one entry per IMUser.
        s_followers.add(this);
        return m_followed.add(userName);
    }

    /**
     * @return false if the user was not followed
     */
    public synchronized boolean unfollow(String userName) {
        boolean removed = m_followed.remove(userName);
        // Leaves s_followers once nobody is followed, even if userName was not followed.
        if (m_followed.isEmpty()) {
            s_followers.remove(this);
        }
        return removed;
    }

    public synchronized List<String> getFollowedUsers() {
        // A copy, so callers can iterate without holding this lock.
        return new ArrayList<String>(m_followed);
    }

    private void tellFollowers(String state) {
        FullUser user = getUser();
        // The concurrent set may or may not include follows made during this loop.
        for (IMUser follower : s_followers) {
            // Matched on the user name, the same form follow() stores.
            if (follower.getFollowedUsers().contains(user.getUserName())) {
                Follow.notifyMoreAvailable(follower, user, state);
            }
        }
    }

    /**
     * Stores the location a client reported, merged into the stored one for a delta.
     * @param provider the full JID of the client that reported it
     */
    public synchronized GeoLocationInfo updateLocation(String fullJid, LocationInformation info, boolean isDelta,
            String provider) {
        GeoLocationInfo location = m_locations.get(fullJid);
        // A delta with nothing stored yet is kept as a full location.
        if (isDelta && location != null) {
            location.merge(info);
        } else {
            location = new GeoLocationInfo(fullJid, info);
            m_locations.put(fullJid, location);
        }
        // Recorded even when the provider differs from the JID whose location is stored.
        m_locationProvider = provider;
        return location;
    }

    /**
     * @param fullJids the locations to remove; none means all
     * @return the full JIDs of the locations removed
     */
    public synchronized List<String> removeLocations(Collection<String> fullJids) {
        List<String> removed = new ArrayList<String>();
        // Iterates over a copy, because removing from the keySet view while iterating it would
        // throw ConcurrentModificationException.
        for (String fullJid : new ArrayList<String>(fullJids.isEmpty() ? m_locations.keySet() : fullJids)) {
            if (m_locations.remove(fullJid) != null) {
                removed.add(fullJid);
            }
        }
        return removed;
    }

    public synchronized List<GeoLocationInfo> getKnownLocations() {
        return new ArrayList<GeoLocationInfo>(m_locations.values());
    }

    /**
     * @return whether the connected PAUC client reports the user's location
     */
    public synchronized boolean isLocationProvider() {
        // False once the PAUC resource is cleared, or when another resource reported last.
        return m_locationProvider != null && m_locationProvider.equals(m_paucResource);
    }

    /**
     * Asks the user's client to report its location now.
     */
    public void sendLocateNowNotification() {
        // Through sendEvent, so the request is dropped when no PAUC resource is connected.
        IMBot.sendEvent(getUser(), new NotifyLocateNow());
    }

    /**
     * Draws this user's next location on the requester's map file.
     */
    public synchronized void addToLocatePokeList(IMUser requester, String mapFilename) {
        // One map file per requester. A second request from the same requester replaces the first.
        m_locatePokeList.put(requester, mapFilename);
    }

    /**
     * @return the map files waiting for a location; the list is emptied
     */
    public synchronized Map<IMUser, String> takeLocatePokeList() {
        // Swaps in a new map instead of clearing, so the caller owns the returned map and can use
        // it without the lock.
        Map<IMUser, String> pokeList = m_locatePokeList;
        m_locatePokeList = new HashMap<IMUser, String>();
        return pokeList;
    }

    public synchronized void addLocationObserver(String fullJid) {
        m_locationObservers.add(fullJid);
    }

    /**
     * @return false if the client was not observing
     */
    public synchronized boolean removeLocationObserver(String fullJid) {
        return m_locationObservers.remove(fullJid);
    }

    public synchronized List<String> getLocationObservers() {
        return new ArrayList<String>(m_locationObservers);
    }
}

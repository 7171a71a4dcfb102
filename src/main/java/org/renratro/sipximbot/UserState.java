package org.renratro.sipximbot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-user state kept for the life of the bot: the version of each user's
 * personal directory, raised whenever the PBX reports a change to it.
 */
public class UserState {
    private static final UserState s_instance = new UserState();

    private final Map<String, Integer> m_personalDirectoryVersions = new ConcurrentHashMap<String, Integer>();

    public static UserState getInstance() {
        return s_instance;
    }

    public void incrementPersonalDirectoryVersion(String userName) {
        m_personalDirectoryVersions.merge(userName, 1, Integer::sum);
    }

    public int getPersonalDirectoryVersion(String userName) {
        Integer version = m_personalDirectoryVersions.get(userName);
        return version == null ? 0 : version;
    }
}

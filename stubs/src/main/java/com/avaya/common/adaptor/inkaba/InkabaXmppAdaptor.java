// Stand-in for the one-X portal client library: the portal-side adaptor that knows when a personal directory changed.
package com.avaya.common.adaptor.inkaba;

import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InkabaXmppAdaptor {
    private static final InkabaXmppAdaptor s_instance = new InkabaXmppAdaptor();
    private final Map<String, Timestamp> m_lastModified = new ConcurrentHashMap<String, Timestamp>();

    public static InkabaXmppAdaptor getInstance() {
        return s_instance;
    }

    // null = not known (the caller then syncs the roster)
    public Timestamp getLastModifiedPersonalDirectory(String userExtension) {
        return m_lastModified.get(userExtension);
    }

    // set by whoever stands for the portal in the same process (a test)
    public void setLastModifiedPersonalDirectory(String userExtension, Timestamp modified) {
        m_lastModified.put(userExtension, modified);
    }
}

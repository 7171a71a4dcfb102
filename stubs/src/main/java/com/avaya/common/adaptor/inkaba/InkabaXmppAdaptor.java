// Stand-in for the one-X portal client library: the portal-side adaptor that knows when a user's personal directory
// last changed. It hears of each change from the one-X portal stand-in running in the same JVM (OneXPortalStub calls
// personalDirectoryChanged); for a directory it has not seen change the time is not known: null (the caller then
// syncs the roster).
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

    public Timestamp getLastModifiedPersonalDirectory(String userExtension) {
        return m_lastModified.get(userExtension);
    }

    public void personalDirectoryChanged(String userExtension) {
        m_lastModified.put(userExtension, new Timestamp(System.currentTimeMillis()));
    }
}

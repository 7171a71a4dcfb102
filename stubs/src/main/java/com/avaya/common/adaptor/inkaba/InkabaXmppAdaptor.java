// Stand-in for the one-X portal client library: the portal-side adaptor that knows when a personal directory changed.
// That adaptor runs inside the portal, not in the bot's process, so here the time of a change is never known.
package com.avaya.common.adaptor.inkaba;

import java.sql.Timestamp;

public class InkabaXmppAdaptor {
    private static final InkabaXmppAdaptor s_instance = new InkabaXmppAdaptor();

    public static InkabaXmppAdaptor getInstance() {
        return s_instance;
    }

    // null = not known (the caller then syncs the roster)
    public Timestamp getLastModifiedPersonalDirectory(String userExtension) {
        return null;
    }
}

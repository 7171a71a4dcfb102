package org.renratro.sipximbot;

import org.jivesoftware.smack.Chat;
import org.renratro.csta.Calls;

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

    private Calls m_calls = new Calls();

    private Destination m_at;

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

    public synchronized Destination getAt() {
        return m_at;
    }

    public synchronized void setAt(Destination at) {
        m_at = at;
    }

    public synchronized UserPresence getPresence() {
        return m_presence;
    }

    public synchronized String getStatus() {
        return m_status;
    }

    public synchronized void setPresence(UserPresence presence, String status) {
        m_presence = presence;
        m_status = status;
    }

    public synchronized String getPaucResource() {
        return m_paucResource;
    }

    /**
     * A newly connected PAUC resource has not seen the calls yet, so the calls cache is marked
     * invalid and the first call query fetches the call state from the PBX.
     */
    public synchronized void setPaucResource(String fullJid) {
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
}

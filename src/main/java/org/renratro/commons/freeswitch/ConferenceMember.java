package org.renratro.commons.freeswitch;

/**
 * One participant of a conference as ConfTask keeps it: the handle the PBX or MCU gives the
 * participant, the caller's name and number, and the mute and talker state reported since.
 */
public class ConferenceMember {
    /**
     * Identity fields are final and fixed at construction; only the mute and talker flags change
     * afterwards.
     */
    private final String m_memberId;
    private final String m_name;
    private final String m_number;
    private final boolean m_isLocal;
    private final boolean m_isOwner;
    /**
     * Mute and talker state change after construction and can be read from other threads; volatile
     * makes each write visible to readers without locking.
     */
    private volatile boolean m_muted;
    private volatile boolean m_talking;

    public ConferenceMember(String memberId, String name, String number, boolean isLocal, boolean isOwner) {
        m_memberId = memberId;
        m_name = name;
        m_number = number;
        m_isLocal = isLocal;
        m_isOwner = isOwner;
    }

    public String memberId() {
        return m_memberId;
    }

    public String name() {
        return m_name;
    }

    public String number() {
        return m_number;
    }

    public boolean isLocal() {
        return m_isLocal;
    }

    public boolean isOwner() {
        return m_isOwner;
    }

    public boolean isMuted() {
        return m_muted;
    }

    public void setMuted(boolean muted) {
        m_muted = muted;
    }

    public boolean isTalking() {
        return m_talking;
    }

    public void setTalking(boolean talking) {
        m_talking = talking;
    }
}

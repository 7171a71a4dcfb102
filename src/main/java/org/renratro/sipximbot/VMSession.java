package org.renratro.sipximbot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A voicemail that a caller is leaving right now in a user's mailbox. The PBX names it by mailbox
 * and monitor cross reference; PAUC clients name it by the handle, a UUID made here.
 */
public class VMSession {

    private static Map<String, VMSession> s_sessions = new ConcurrentHashMap<String, VMSession>();

    private String m_callerName;
    private String m_callerNumber;
    private boolean m_isInternal;
    private String m_mailbox;
    private Date m_start;
    private String m_handle = UUID.randomUUID().toString();

    /**
     * @param crossRefId not kept here: putVMSession files the session under it
     */
    public VMSession(String crossRefId, String callerName, String callerNumber, boolean isInternal,
            String mailbox, Date start) {
        m_callerName = callerName;
        m_callerNumber = callerNumber;
        m_isInternal = isInternal;
        m_mailbox = mailbox;
        m_start = start;
    }

    private static String key(String mailbox, String crossRef) {
        return mailbox + "/" + crossRef;
    }

    public static void putVMSession(String mailbox, String crossRef, VMSession session) {
        s_sessions.put(key(mailbox, crossRef), session);
    }

    /**
     * @return the session, or null if none is known for this mailbox and cross reference
     */
    public static VMSession getVMSession(String mailbox, String crossRef) {
        return s_sessions.get(key(mailbox, crossRef));
    }

    public static void removeVMSession(String mailbox, String crossRef) {
        s_sessions.remove(key(mailbox, crossRef));
    }

    /**
     * @return the session with this handle, or null
     */
    public static VMSession getVMSessionByHandle(String handle) {
        for (VMSession session : s_sessions.values()) {
            if (session.m_handle.equals(handle)) {
                return session;
            }
        }
        return null;
    }

    /**
     * @return the sessions in progress in this mailbox, possibly none
     */
    public static Collection<VMSession> getVMSessions(String mailbox) {
        Collection<VMSession> sessions = new ArrayList<VMSession>();
        for (VMSession session : s_sessions.values()) {
            if (mailbox.equals(session.m_mailbox)) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    public String getHandle() {
        return m_handle;
    }

    public String getCallerName() {
        return m_callerName;
    }

    public String getCallerNumber() {
        return m_callerNumber;
    }

    public boolean isInternal() {
        return m_isInternal;
    }

    public String getMailbox() {
        return m_mailbox;
    }

    public Date getStart() {
        return m_start;
    }
}

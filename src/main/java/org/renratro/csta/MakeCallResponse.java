package org.renratro.csta;

import com.avaya.common.csta.EventCause;

import org.apache.log4j.Logger;

public class MakeCallResponse {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
    private EventCause m_cause = null;

    public synchronized EventCause getResponse() {
        try {
            // Waits up to 3 seconds unless a cause was set earlier. No cause by then counts as
            // NORMAL, and an interrupt gives null.
            if ( m_cause == null ) {
                wait(3000);
            }
            if ( m_cause == null ) {
                m_cause = EventCause.NORMAL;
                LOG.debug("Timed out waiting for makecall response");
            }
            return m_cause;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public synchronized void setResponse(EventCause cause) {
        m_cause = cause;
        notify();
    }
}

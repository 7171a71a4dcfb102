/*
 * Hands a voicemail message list from the thread that receives it to a thread waiting in
 * getMessages, along with an HTTP-style status code. getMessages returns a stored list at once, or
 * waits up to 10 seconds for setResponse to store one.
 */
package org.renratro.csta;

import com.avaya.common.csta.AVMSnapshotData;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.log4j.Logger;

public class VmMessagesResponse {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
    private List<AVMSnapshotData> m_msglist = null;
    private int m_httpCode;


    public synchronized List<AVMSnapshotData> getMessages() {
        if (m_msglist != null) {
            return m_msglist;
        }
        try {
            wait(10000);
            // No list after the wait sets status 408 and returns null.
            if ( m_msglist == null ) {
                LOG.debug("Timed out waiting for AVMSnapshotData response");
                m_httpCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
            return m_msglist;
        } catch (InterruptedException e) {
            return null;
        }
    }

    public int getHttpResult() {
        return m_httpCode;
    }

    public void setHttpResult(int result) {
        m_httpCode = result;
    }

    /**
     * notify wakes one waiting caller of getMessages.
     */
    public synchronized void setResponse(List<AVMSnapshotData> list) {
        m_msglist = list;
        notify();
    }
}

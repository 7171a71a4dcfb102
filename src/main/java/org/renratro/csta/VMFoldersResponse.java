/*
 * Hands a voicemail folder list from the thread that receives it to a thread waiting in
 * getFolders, along with an HTTP-style status code. getFolders returns a stored list at once, or
 * waits up to 20 seconds for setResponse to store one and wake it.
 */
package org.renratro.csta;

import com.avaya.common.csta.AVMFolderSnapshotData;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.log4j.Logger;

public class VMFoldersResponse {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
    private List<AVMFolderSnapshotData> m_folderlist = null;
    private int m_httpCode;


    public synchronized List<AVMFolderSnapshotData> getFolders() {
        if (m_folderlist != null) {
            return m_folderlist;
        }
        try {
            wait(20000);
            // Still null after the wait counts as a timeout, and the status becomes 408.
            if ( m_folderlist == null ) {
                LOG.debug("Timed out waiting for AVMFolderSnapshotData response");
                m_httpCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
            return m_folderlist;
        } catch (InterruptedException e) {
            // An interrupt returns null and leaves the status code unchanged.
            return null;
        }
    }

    public int getHttpResult() {
        return m_httpCode;
    }

    public void setHttpResult(int result) {
        m_httpCode = result;
    }

    public synchronized void setResponse(List<AVMFolderSnapshotData> list) {
        m_folderlist = list;
        notify();
    }
}

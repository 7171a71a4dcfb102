package org.renratro.sipximbot;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

/**
 * Places a call without a one-X portal: the SCS call control service (callControlURL) rings
 * fromURI and connects it to toURI. The request is made as the user, with the shared secret. It
 * runs as a thread of its own so the command does not wait for the service; a chat, when given,
 * gets the outcome as a line of text.
 */
public class CallHelper extends Thread {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    private Chat m_chat;
    private String m_fromURI;
    private String m_toURI;
    private String m_userName;
    private int m_timeout;
    private Localizer m_localizer;
    private boolean m_hideClid;

    /**
     * @param chat where the outcome is told, or null
     * @param timeout seconds to ring
     * @param hideClid hide the caller id from the called party
     */
    public CallHelper(Chat chat, String fromURI, String toURI, String userName, int timeout,
            Localizer localizer, boolean hideClid) {
        // The thread name carries the user, to tell concurrent calls apart in logs.
        super("CallHelper-" + userName);
        m_chat = chat;
        m_fromURI = fromURI;
        m_toURI = toURI;
        m_userName = userName;
        m_timeout = timeout;
        m_localizer = localizer;
        m_hideClid = hideClid;
    }

    public void run() {
        // the called party as the messages show it: "202@host?confpin=1" gives "202"
        String called = m_toURI.split("[@?]")[0];
        String text;
        try {
            RestfulRequest rr = new RestfulRequest(ImbotConfiguration.get().getCallControlURL(),
                    m_userName, ImbotConfiguration.getSharedSecret());
            // Each part is encoded on its own, so ':' and '@' of the SIP URIs do not break the
            // path. E.g. user 201, "201@host" to "202@host", 30 s gives
            // "201/sip%3A201%40host/sip%3A202%40host?timeout=30&hideClid=false".
            HttpURLConnection urlConn = rr.getConnection(encode(m_userName) + "/" + encode(sipUri(m_fromURI))
                    + "/" + encode(sipUri(m_toURI)) + "?timeout=" + m_timeout + "&hideClid=" + m_hideClid);
            // The localizer must not be null here, unlike in the commands.
            if (rr.request("POST", urlConn, null)) {
                text = String.format(m_localizer.localize("call_placed"), called);
            } else {
                LOG.error("CallHelper " + m_fromURI + " to " + m_toURI + ": " + rr.getResponseCode() + " " + rr.getResult());
                // 409 means the phone to ring is busy; 401 and 403 name the calling user part,
                // e.g. "201".
                if (rr.getResponseCode() == HttpURLConnection.HTTP_CONFLICT) {
                    text = String.format(m_localizer.localize("phone_busy"), called);
                } else if (rr.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                        || rr.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    text = String.format(m_localizer.localize("forbidden"), m_fromURI.split("@")[0]);
                } else {
                    text = String.format(m_localizer.localize("failure"), called);
                }
            }
        } catch (Exception e) {
            LOG.error("CallHelper " + m_fromURI + " to " + m_toURI + " failed", e);
            text = String.format(m_localizer.localize("failure"), called);
        }
        // Without a chat the outcome is only logged, and only when the call failed.
        if (m_chat != null) {
            try {
                m_chat.sendMessage(text);
            } catch (XMPPException e) {
                LOG.error("sending to " + m_chat.getParticipant() + " failed", e);
            }
        }
    }

    private static String sipUri(String uri) {
        // "201@host" becomes "sip:201@host"; a URI with the scheme stays as it is.
        return uri.startsWith("sip:") ? uri : "sip:" + uri;
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}

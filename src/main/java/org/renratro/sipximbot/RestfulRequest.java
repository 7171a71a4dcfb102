package org.renratro.sipximbot;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * One HTTP request to a REST service: plain, with HTTP Basic credentials, or over HTTPS with an
 * SSLContext of a given protocol ("SSL", "TLSv1.2").
 */
public class RestfulRequest {
    private final String m_url;
    private String m_user;
    private String m_password;
    private String m_sslProtocol;
    private int m_responseCode = -1;
    private String m_result;

    public RestfulRequest(String url) {
        m_url = url;
    }

    public RestfulRequest(String url, String user, String password) {
        m_url = url;
        m_user = user;
        m_password = password;
    }

    public RestfulRequest(String url, String sslProtocol) {
        m_url = url;
        m_sslProtocol = sslProtocol;
    }

    /**
     * @param s null for the base URL, an absolute URL ("http...") used as it is, or a suffix appended
     *          to the base URL
     */
    public HttpURLConnection getConnection(String s) throws Exception {
        String url;
        if (s == null) {
            url = m_url;
        } else if (s.startsWith("http:") || s.startsWith("https:")) {
            url = s;
        } else {
            url = m_url + s;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (m_sslProtocol != null && conn instanceof HttpsURLConnection) {
            SSLContext context = SSLContext.getInstance(m_sslProtocol);
            context.init(null, null, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
        }
        if (m_user != null) {
            String credentials = m_user + ":" + (m_password == null ? "" : m_password);
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return conn;
    }

    /**
     * Sends the request (payload as UTF-8 when not null). True for HTTP 200; the response body is
     * then left for the caller to read. Otherwise getResult() holds the error body.
     */
    public boolean request(String method, HttpURLConnection conn, String payload) throws Exception {
        conn.setRequestMethod(method);
        if (payload != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(payload.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        m_responseCode = conn.getResponseCode();
        if (m_responseCode == HttpURLConnection.HTTP_OK) {
            m_result = null;
            return true;
        }
        m_result = conn.getResponseMessage();
        InputStream err = conn.getErrorStream();
        if (err != null) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = err.read(buffer)) > 0) {
                body.write(buffer, 0, len);
            }
            err.close();
            if (body.size() > 0) {
                m_result = body.toString("UTF-8");
            }
        }
        return false;
    }

    /**
     * A POST without body to the base URL, or to the base URL plus the given suffix.
     */
    public boolean post(String s) throws Exception {
        return request("POST", getConnection(s), null);
    }

    public boolean delete() throws Exception {
        return request("DELETE", getConnection(null), null);
    }

    public int getResponseCode() {
        return m_responseCode;
    }

    public String getResult() {
        return m_result;
    }
}

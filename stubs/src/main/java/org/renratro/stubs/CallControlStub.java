// Stand-in for the SCS call control REST service that CallHelper uses to place a third-party call when no one-X
// portal is set. Keeps the placed calls in memory (shared in this JVM with CallRecordingStub, which records only
// a user's active call). REST shape, base = callControlURL (http://localhost:8098/callcontrol/):
//   POST   <base><user>/<fromURI>/<toURI>?timeout=20&hideClid=true|false
//          HTTP Basic auth: user = <user>, password = the shared secret. fromURI and toURI are URL-encoded path
//          segments (e.g. sip%3A201%40localhost, sip%3A6201%40localhost%3Fconfpin%3D1234). The call joins the user
//          part of fromURI and of toURI (before '@', without "sip:"); the placing user counts as in the call too.
//          200 placed (body: the call id), 400 malformed path or parameters, 401 bad credentials,
//          409 fromURI or toURI is already in a call (busy).
//   DELETE <base><user>    same auth; hangs up every call the user is in: 200, or 404 when there is none.
//   GET    <base>[<user>]  the active calls (of the user), one a line.
package org.renratro.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CallControlStub {
    static final String PATH = "/callcontrol/";

    /** Active calls by call id: {placing user, from party, to party, from URI, to URI, timeout, hideClid}. */
    private static final Map<String, String[]> s_calls = new LinkedHashMap<String, String[]>();
    private static int s_nextCallId = 1;

    private final HttpServer m_server;
    private final String m_sharedSecret;

    private CallControlStub(int port, String sharedSecret) throws IOException {
        m_sharedSecret = sharedSecret;
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.createContext(PATH, this::handle);
        m_server.start();
    }

    public static CallControlStub start(int port, String sharedSecret) throws IOException {
        return new CallControlStub(port, sharedSecret);
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    /** The id of the active call the user (extension) is in, or null. */
    static synchronized String activeCall(String user) {
        for (Map.Entry<String, String[]> call : s_calls.entrySet()) {
            if (inCall(call.getValue(), user)) {
                return call.getKey();
            }
        }
        return null;
    }

    private static boolean inCall(String[] call, String user) {
        return call[0].equals(user) || call[1].equals(user) || call[2].equals(user);
    }

    /** "sip:201@localhost?confpin=1" gives "201". */
    private static String party(String uri) {
        String party = uri.startsWith("sip:") ? uri.substring(4) : uri;
        return party.split("[@?;]", 2)[0];
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(PATH.length()).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = StubLauncher.decode(path[i]);
        }
        String method = exchange.getRequestMethod();
        synchronized (CallControlStub.class) {
            if (method.equals("GET")) {
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String[]> call : s_calls.entrySet()) {
                    if (path[0].isEmpty() || inCall(call.getValue(), path[0])) {
                        String[] c = call.getValue();
                        text.append(call.getKey()).append(": user=").append(c[0]).append(" from=").append(c[3])
                                .append(" to=").append(c[4]).append(" timeout=").append(c[5])
                                .append(" hideClid=").append(c[6]).append('\n');
                    }
                }
                StubLauncher.reply(exchange, 200, text.toString());
                return;
            }
            boolean place = method.equals("POST");
            if (!(place && path.length == 3 || method.equals("DELETE") && path.length == 1) || path[0].isEmpty()) {
                StubLauncher.reply(exchange, place || method.equals("DELETE") ? 400 : 405, "unexpected " + method + "\n");
                return;
            }
            String[] auth = StubLauncher.basicAuth(exchange);
            if (auth == null || !auth[0].equals(path[0]) || !auth[1].equals(m_sharedSecret)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"callcontrol\"");
                StubLauncher.reply(exchange, 401, "unauthorized\n");
                return;
            }
            if (!place) {
                int ended = 0;
                for (Iterator<String[]> calls = s_calls.values().iterator(); calls.hasNext();) {
                    if (inCall(calls.next(), path[0])) {
                        calls.remove();
                        ended++;
                    }
                }
                StubLauncher.reply(exchange, ended > 0 ? 200 : 404, ended + " calls of " + path[0] + " ended\n");
                return;
            }
            Map<String, String> params = StubLauncher.query(exchange);
            String timeout = params.getOrDefault("timeout", "20");
            String hideClid = params.getOrDefault("hideClid", "false");
            String from = party(path[1]);
            String to = party(path[2]);
            if (from.isEmpty() || to.isEmpty() || !timeout.matches("[0-9]+") || !hideClid.matches("true|false")) {
                StubLauncher.reply(exchange, 400, "bad from, to, timeout or hideClid\n");
                return;
            }
            for (String[] call : s_calls.values()) {
                if (inCall(call, from) || inCall(call, to)) {
                    StubLauncher.reply(exchange, 409, (inCall(call, from) ? path[1] : path[2]) + " is busy\n");
                    return;
                }
            }
            String callId = Integer.toString(s_nextCallId++);
            s_calls.put(callId, new String[] { path[0], from, to, path[1], path[2], timeout, hideClid });
            StubLauncher.reply(exchange, 200, callId + "\n");
        }
    }
}

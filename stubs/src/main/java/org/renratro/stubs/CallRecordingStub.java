// Stand-in for the SCS call recording service, written from Record's calls (base = callRecordingURL,
// http://localhost:8097/recording/). Records the user's active call as CallControlStub (same JVM) holds it:
//   POST <base><user>               start recording: 403 the user may not record, 404 no active call,
//                                   409 the call is already being recorded (by anyone in it), 200 started
//   POST <base><user>?action=stop   stop recording: 403, 404 as above, 200 stopped (also when none was running)
// Who may record: the data file stubs/recording-allowed.txt (one user name a line, '#' starts a comment), read
// on each request; without the file nobody may record.
package org.renratro.stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CallRecordingStub {
    static final String PATH = "/recording/";

    private final HttpServer m_server;
    private final File m_allowedFile = new File("stubs/recording-allowed.txt");
    /** The user who started recording, by call id. */
    private final Map<String, String> m_recordings = new TreeMap<String, String>();

    private CallRecordingStub(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.createContext(PATH, this::handle);
        m_server.start();
    }

    public static CallRecordingStub start(int port) throws IOException {
        return new CallRecordingStub(port);
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
    }

    private boolean mayRecord(String user) throws IOException {
        if (!m_allowedFile.exists()) {
            return false;
        }
        for (String line : Files.readAllLines(m_allowedFile.toPath())) {
            if (line.replaceAll("#.*", "").trim().equals(user)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String user = StubLauncher.decode(exchange.getRequestURI().getRawPath().substring(PATH.length()));
        // a recording whose call has ended is over
        m_recordings.entrySet().removeIf(r -> !r.getKey().equals(CallControlStub.activeCall(r.getValue())));
        String action = StubLauncher.query(exchange).get("action");
        String callId = CallControlStub.activeCall(user);
        if (!exchange.getRequestMethod().equals("POST")) {
            StubLauncher.reply(exchange, 405, exchange.getRequestMethod() + " not allowed\n");
        } else if (user.isEmpty() || user.contains("/") || action != null && !action.equals("stop")) {
            StubLauncher.reply(exchange, 400, "expected POST " + PATH + "<user>[?action=stop]\n");
        } else if (!mayRecord(user)) {
            StubLauncher.reply(exchange, 403, user + " may not record\n");
        } else if (callId == null) {
            StubLauncher.reply(exchange, 404, user + " has no active call\n");
        } else if (action != null) {
            StubLauncher.reply(exchange, 200, (m_recordings.remove(callId) != null ? "stopped recording" : "was not recording")
                    + " call " + callId + "\n");
        } else if (m_recordings.containsKey(callId)) {
            StubLauncher.reply(exchange, 409, "call " + callId + " is already recorded\n");
        } else {
            m_recordings.put(callId, user);
            StubLauncher.reply(exchange, 200, "recording call " + callId + "\n");
        }
    }
}

// Stand-in launcher: starts the stand-ins for the outside servers the bot talks to (one-X portal, presence
// plugin, Scopia MCU, web conference server, phone book, call recording, call control), each one only when its
// setting is present in <confdir>/sipximbot.properties, on the port that setting names. Run from the repository
// root (data files are read from stubs/). Also holds the small HTTP helpers the stand-ins share.
package org.renratro.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;

public class StubLauncher {

    public static void main(String[] args) throws Exception {
        File confDir = new File(args.length > 0 ? args[0] : "conf");
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(confDir, "sipximbot.properties"))) {
            props.load(in);
        }
        String onexUrl = setting(props, "OneXURL");
        if (onexUrl != null) {
            OneXPortalStub.start(port(onexUrl), new File("stubs/onex-data.xml"),
                    "http://localhost:" + setting(props, "httpPort") + "/ipo/rest");
            System.out.println("one-X portal stand-in on " + onexUrl);
        }
        String presencePort = setting(props, "openfireXmlRpcPort");
        if (presencePort != null) {
            PresencePluginStub.start(Integer.parseInt(presencePort));
            System.out.println("presence plugin stand-in on port " + presencePort);
        }
        if (setting(props, "scopiaServer") != null) {
            ScopiaMcuStub.start(3336);
            System.out.println("Scopia MCU stand-in on port 3336");
        }
        String webconfUrl = setting(props, "webconfMeetingURL");
        if (webconfUrl != null) {
            WebconfStub.start(port(webconfUrl));
            System.out.println("web conference stand-in on " + webconfUrl);
        }
        String phoneBookUrl = setting(props, "phoneBookURL");
        if (phoneBookUrl != null) {
            PhoneBookStub.start(port(phoneBookUrl), new File("stubs/phonebook.xml"), setting(props, "sharedSecret"));
            System.out.println("phone book stand-in on " + phoneBookUrl);
        }
        String recordingUrl = setting(props, "callRecordingURL");
        if (recordingUrl != null) {
            CallRecordingStub.start(port(recordingUrl));
            System.out.println("call recording stand-in on " + recordingUrl);
        }
        String callControlUrl = setting(props, "callControlURL");
        if (callControlUrl != null) {
            CallControlStub.start(port(callControlUrl), setting(props, "sharedSecret"));
            System.out.println("call control stand-in on " + callControlUrl);
        }
        Thread.currentThread().join();
    }

    private static String setting(Properties props, String name) {
        String value = props.getProperty(name);
        return (value == null || value.trim().isEmpty()) ? null : value.trim();
    }

    private static int port(String url) throws IOException {
        URL u = new URL(url);
        return u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
    }

    /** The decoded query parameters of a request, in order; a name without '=' maps to "". */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0) {
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The {user, password} of a Basic Authorization header, or null when there is none. */
    static String[] basicAuth(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

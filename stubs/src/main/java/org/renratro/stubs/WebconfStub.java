// Stand-in for the web conference server's user database REST interface (HTTPS), written from WebconfServer's
// calls. Keeps in memory the conference users it is sent:
//   POST /webconf/rest?command=updatedb&event=db-start            begins a full load (users collected apart)
//   POST /webconf/rest?command=updatedb&event=db-add-user&confextn=&confname=&confpswd=&confpin=&userextn=&username=
//   POST /webconf/rest?command=updatedb&event=db-del-user&...      removes the user with that userextn
//   POST /webconf/rest?command=updatedb&event=db-complete          the loaded users replace the table (409 without db-start)
//   GET  /webconf/                                                  the users, one a line
// 200 on success, 400 for an unknown command/event or a missing userextn.
// TLS: the certificate is made with the JDK's keytool at the first start into <java.io.tmpdir>/sipximbot-stubs/
// (webconf-keystore.p12 for this server, webconf-truststore.p12 holding just its certificate, webconf.cer the same
// certificate in PEM, e.g. for curl --cacert) and reused later.
// The bot trusts it with: -Djavax.net.ssl.trustStore=/tmp/sipximbot-stubs/webconf-truststore.p12
//   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
package org.renratro.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class WebconfStub {
    static final String PATH = "/webconf/";
    static final String STORE_PASSWORD = "changeit";

    private final HttpsServer m_server;
    private final Map<String, Map<String, String>> m_users = new TreeMap<String, Map<String, String>>();
    private Map<String, Map<String, String>> m_loading = null;

    private WebconfStub(int port) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "sipximbot-stubs");
        File keyStore = new File(dir, "webconf-keystore.p12");
        File trustStore = new File(dir, "webconf-truststore.p12");
        if (!keyStore.exists() || !trustStore.exists()) {
            dir.mkdirs();
            keyStore.delete();
            trustStore.delete();
            File cert = new File(dir, "webconf.cer");
            keytool("-genkeypair", "-alias", "webconf", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "webconf", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "webconf", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        m_server = HttpsServer.create(new InetSocketAddress(port), 0);
        m_server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        m_server.createContext(PATH, this::handle);
        m_server.start();
        System.out.println("web conference stand-in: clients trust it with -Djavax.net.ssl.trustStore=" + trustStore
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    public static WebconfStub start(int port) throws Exception {
        return new WebconfStub(port);
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String what = exchange.getRequestURI().getPath().substring(PATH.length());
        if (exchange.getRequestMethod().equals("GET") && what.isEmpty()) {
            StringBuilder text = new StringBuilder(m_loading != null ? "loading\n" : "");
            for (Map<String, String> user : m_users.values()) {
                text.append(user).append('\n');
            }
            StubLauncher.reply(exchange, 200, text.toString());
            return;
        }
        if (!what.equals("rest")) {
            StubLauncher.reply(exchange, 404, "unknown path " + what + "\n");
            return;
        }
        Map<String, String> params = StubLauncher.query(exchange);
        String event = params.get("event");
        String userExtn = params.get("userextn");
        Map<String, Map<String, String>> table = m_loading != null ? m_loading : m_users;
        if (!"updatedb".equals(params.get("command"))) {
            StubLauncher.reply(exchange, 400, "unknown command " + params.get("command") + "\n");
        } else if ("db-start".equals(event)) {
            m_loading = new TreeMap<String, Map<String, String>>();
            StubLauncher.reply(exchange, 200, "load started\n");
        } else if ("db-complete".equals(event)) {
            if (m_loading == null) {
                StubLauncher.reply(exchange, 409, "no load started\n");
                return;
            }
            m_users.clear();
            m_users.putAll(m_loading);
            m_loading = null;
            StubLauncher.reply(exchange, 200, "load complete: " + m_users.size() + " users\n");
        } else if (!"db-add-user".equals(event) && !"db-del-user".equals(event)) {
            StubLauncher.reply(exchange, 400, "unknown event " + event + "\n");
        } else if (userExtn == null || userExtn.isEmpty()) {
            StubLauncher.reply(exchange, 400, "userextn missing\n");
        } else if (event.equals("db-add-user")) {
            Map<String, String> user = new LinkedHashMap<String, String>(params);
            user.remove("command");
            user.remove("event");
            table.put(userExtn, user);
            StubLauncher.reply(exchange, 200, "added " + userExtn + "\n");
        } else {
            StubLauncher.reply(exchange, 200, (table.remove(userExtn) != null ? "deleted " : "was not present: ") + userExtn + "\n");
        }
    }
}

package org.renratro.imbotcmds;

import com.avaya.common.openapi.Event;
import com.avaya.common.util.CommonXmlPayloadConverter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageFactory;
import org.renratro.commons.paucparser.PaucMessageFactory.ValidityCheckMode;
import org.renratro.commons.paucparser.exceptions.PaucMessageValidityException;
import org.renratro.csta.Calls;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.FullUsers;
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.RestfulRequest;
import org.renratro.sipximbot.TestConnection;
import org.renratro.stubs.OneXPortalStub;
import org.renratro.stubs.PresencePluginStub;

/**
 * The bot as the program joins it, for command tests: settings in a temporary folder, IMBot on a
 * test connection and, with a portal, the one-X portal stand-in on a free port posting its events
 * to IPOServlet in Jetty. PAUC requests come in as chat messages from a user's client; what the bot
 * sends is read back as PAUC messages.
 */
class OneXTestBed {
    /** While true, IPOServlet drops the portal's events (a snapshot that never arrives). */
    static volatile boolean s_dropEvents;

    /**
     * Every bed has its own connection; start attaches IMBot to it.
     */
    final TestConnection m_connection = new TestConnection();
    /**
     * Parsed messages no await has claimed yet. They are kept across calls, so a notification sent
     * along with a reply stays for a later await. The list is used only under await's lock.
     */
    private final List<PaucMessage> m_received = new ArrayList<PaucMessage>();
    private OneXPortalStub m_portal;
    private Server m_jetty;

    /**
     * The program without a portal, on these settings (and domain localhost) in the folder.
     */
    OneXTestBed(File dir, String settings) throws Exception {
        start(dir, settings);
    }

    /**
     * The program with the example users and the portal of this data file, logged into it.
     */
    OneXTestBed(File dir, File dataFile) throws Exception {
        // Ports are picked anew for each bed: one for Jetty with IPOServlet, one for the portal,
        // and the presence plugin port, where nothing listens until startPlugin.
        int httpPort = freePort();
        int onexPort = freePort();
        // Files.copy fails if users.xml already exists, so each bed needs its own folder.
        Files.copy(new File("conf/users.xml").toPath(), new File(dir, "users.xml").toPath());
        start(dir, "OneXURL=http://localhost:" + onexPort + "/onex\nOneXUser=scs_user\nOneXPassword=password\nhttpPort="
                + httpPort + "\nusersFile=users.xml\n"
                + "openfireHost=localhost\nopenfireXmlRpcPort=" + freePort() + "\n");
        // Cleared so that IPOServlet takes the portal URL of these settings, not one kept from an
        // earlier bed.
        setStatic(IPOServlet.class, "s_onexURL", null);
        m_jetty = new Server(httpPort);
        ServletContextHandler context = new ServletContextHandler();
        // Subclassed so that s_dropEvents can keep events from the real handler.
        context.addServlet(new ServletHolder(new IPOServlet() {
            @Override
            public void doPost(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException {
                if (!s_dropEvents) {
                    super.doPost(request, response);
                }
            }
        }), "/ipo/rest/*");
        m_jetty.setHandler(context);
        // Jetty runs before the portal starts, because the portal posts its events here.
        m_jetty.start();
        m_portal = OneXPortalStub.start(onexPort, dataFile, "http://localhost:" + httpPort + "/ipo/rest");
        // Both servers run before the login. Invalidating first makes IPOConnect log in and
        // subscribe anew instead of keeping an earlier bed's session. Its result is not checked
        // here.
        IPOServlet.invalidateClientSessionId();
        IPOServlet.IPOConnect();
    }

    private void start(File dir, String settings) throws Exception {
        // The domain line comes first, and the given settings follow it.
        Files.write(new File(dir, ImbotConfiguration.CONFIG_FILE).toPath(),
                ("sipxchangeDomainName=localhost\n" + settings).getBytes());
        // Set before the reset so that the configuration is read from this folder.
        System.setProperty("conf.dir", dir.getPath());
        // the directory manager keeps its snapshots there
        System.setProperty("var.dir", new File(dir, "var").getPath());
        // the settings are read once per program; tests start the program again
        call(ImbotConfiguration.class, "reset");
        // ImbotCommand keeps its own copy of the portal URL, set anew from these settings.
        ImbotCommand.s_onexURL = ImbotConfiguration.get().getOneXURL();
        call(IMBot.class, "attach", m_connection);
    }

    /**
     * Something happens on the PBX outside the bot: the portal applies the event and posts it.
     */
    void pbxEvent(String device, Object any) throws Exception {
        Event event = new Event();
        event.device = device;
        event.any = any;
        RestfulRequest rr = new RestfulRequest(ImbotConfiguration.get().getOneXURL() + "/stub/events");
        // Posted to the portal's stub path. The outcome shows only in what the bot then sends.
        rr.request("POST", rr.getConnection(null), CommonXmlPayloadConverter.getCstaXmlPayload(event));
    }

    /**
     * Stops the servers; the users' calls, which outlive them, are dropped.
     */
    void stop() throws Exception {
        // getUsers may be null, as with the bed without a portal. The calls are copied because
        // removeCall changes the list being walked.
        for (FullUser user : FullUsers.getUsers() == null ? new ArrayList<FullUser>() : FullUsers.getUsers()) {
            IMUser imUser = IMBot.getIMUser(user);
            if (imUser != null) {
                for (Calls.Call call : new ArrayList<Calls.Call>(imUser.getCalls().getCalls())) {
                    imUser.getCalls().removeCall(call.getCallId());
                }
            }
        }
        // Only the portal bed has these servers.
        if (m_portal != null) {
            m_portal.stop();
            m_jetty.stop();
        }
    }

    /**
     * Starts the presence plugin stand-in on the port of the settings.
     */
    static PresencePluginStub startPlugin() throws Exception {
        // both read the settings once per program; tests start the program again
        setStatic(IPOServlet.class, "s_openfireURL", null);
        setStatic(RosterOperations.class, "s_config", ImbotConfiguration.get());
        return PresencePluginStub.start(ImbotConfiguration.get().getOpenfireXmlRpcPort());
    }

    /**
     * Waits up to 5 s for the plugin's state text of the user (e.g. "state=BUSY") to hold the expected text.
     */
    static boolean pluginHas(String what, String user, String expected) throws Exception {
        String url = "http://localhost:" + ImbotConfiguration.get().getOpenfireXmlRpcPort()
                + "/plugins/sipx-openfire-presence/" + what + "?user=" + URLEncoder.encode(user, "UTF-8");
        // 250 tries, 20 ms apart, make about 5 s plus the time the requests take.
        for (int i = 0; i < 250; i++) {
            RestfulRequest rr = new RestfulRequest(url);
            HttpURLConnection conn = rr.getConnection(null);
            // The body is read only after a successful request.
            if (rr.request("GET", conn, null) && new String(conn.getInputStream().readAllBytes()).contains(expected)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Sends the request from the user's PAUC client.
     * @return the bot's reply (the message with the request's id)
     */
    PaucMessage request(String jid, PaucMessage request) throws Exception {
        // Injected as if from the user's client resource /pauc.
        m_connection.injectMessage(jid + "/pauc", request.toXml());
        return await(request.getId(), null);
    }

    /**
     * @return the first message sent to the client with this id or of this type, waiting up to 15 s
     */
    @SuppressWarnings("unchecked")
    synchronized <T extends PaucMessage> T await(String id, Class<T> type) throws Exception {
        // The deadline is 15 s from now. With id and type both null, nothing matches and null
        // comes back at the end.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // takeSent hands over each sent packet once. Messages without a body carry no PAUC and
            // are skipped.
            for (Packet packet : m_connection.takeSent()) {
                if (packet instanceof Message && ((Message) packet).getBody() != null) {
                    m_received.add(parse(((Message) packet).getBody()));
                }
            }
            for (PaucMessage msg : m_received) {
                if ((id != null && id.equals(msg.getId())) || (type != null && type.isInstance(msg))) {
                    // The loop returns right after the removal, so the iterator is never used
                    // again.
                    m_received.remove(msg);
                    return (T) msg;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            // The lock is held while sleeping, so other awaits on this bed wait their turn.
            Thread.sleep(20);
        }
    }

    /**
     * Replies must be valid PAUC; a deleted call log record in a notification carries its id only.
     */
    private static PaucMessage parse(String xml) throws Exception {
        try {
            // The strict check runs first. On failure the message is parsed without checks, but an
            // invalid generic response still fails.
            return PaucMessageFactory.createMessage(xml, ValidityCheckMode.ALWAYS_EXCEPT_FAILURE_RESPONSES);
        } catch (PaucMessageValidityException e) {
            PaucMessage msg = PaucMessageFactory.createMessage(xml, ValidityCheckMode.NEVER);
            if (msg instanceof PaucGenericResponse) {
                throw e;
            }
            return msg;
        }
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick an unused port; the socket closes on return.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Methods are matched by name and argument count only, and invoked as static.
     */
    private static void call(Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(null, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Only a static field declared by this class itself is found; inherited fields are not.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

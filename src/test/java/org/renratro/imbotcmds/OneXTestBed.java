package org.renratro.imbotcmds;

import com.avaya.common.openapi.Event;
import com.avaya.common.util.CommonXmlPayloadConverter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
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
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.RestfulRequest;
import org.renratro.sipximbot.TestConnection;
import org.renratro.stubs.OneXPortalStub;

/**
 * The bot as the program joins it, for command tests: settings in a temporary folder, the one-X
 * portal stand-in on a free port posting its events to IPOServlet in Jetty, and IMBot on a test
 * connection. PAUC requests come in as chat messages from a user's client; what the bot sends is
 * read back as PAUC messages.
 */
class OneXTestBed {
    /** While true, IPOServlet drops the portal's events (a snapshot that never arrives). */
    static volatile boolean s_dropEvents;

    final TestConnection m_connection = new TestConnection();
    private final List<PaucMessage> m_received = new ArrayList<PaucMessage>();
    private final OneXPortalStub m_portal;
    private final Server m_jetty;
    private final String m_onexUrl;

    OneXTestBed(File dir, File dataFile) throws Exception {
        int httpPort = freePort();
        int onexPort = freePort();
        Files.copy(new File("conf/users.xml").toPath(), new File(dir, "users.xml").toPath());
        Files.write(new File(dir, ImbotConfiguration.CONFIG_FILE).toPath(), ("OneXURL=http://localhost:" + onexPort
                + "/onex\nsipxchangeDomainName=localhost\nhttpPort=" + httpPort + "\nusersFile=users.xml\n"
                + "openfireHost=localhost\nopenfireXmlRpcPort=" + freePort() + "\n").getBytes());
        System.setProperty("conf.dir", dir.getPath());
        // the directory manager that the portal login starts keeps its snapshots there
        System.setProperty("var.dir", new File(dir, "var").getPath());
        // the settings are read once per program; tests start the program again
        call(ImbotConfiguration.class, "reset");
        setStatic(IPOServlet.class, "s_onexURL", null);
        ImbotCommand.s_onexURL = ImbotConfiguration.get().getOneXURL();

        m_jetty = new Server(httpPort);
        ServletContextHandler context = new ServletContextHandler();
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
        m_jetty.start();
        m_portal = OneXPortalStub.start(onexPort, dataFile, "http://localhost:" + httpPort + "/ipo/rest");
        call(IMBot.class, "attach", m_connection);
        ImbotConfiguration.setTesting(false);
        IPOServlet.invalidateClientSessionId();
        IPOServlet.IPOConnect();
        m_onexUrl = ImbotCommand.s_onexURL;
    }

    /**
     * Something happens on the PBX outside the bot: the portal applies the event and posts it.
     */
    void pbxEvent(String device, Object any) throws Exception {
        Event event = new Event();
        event.device = device;
        event.any = any;
        RestfulRequest rr = new RestfulRequest(m_onexUrl + "/stub/events");
        rr.request("POST", rr.getConnection(null), CommonXmlPayloadConverter.getCstaXmlPayload(event));
    }

    void stop() throws Exception {
        m_portal.stop();
        m_jetty.stop();
    }

    /**
     * Sends the request from the user's PAUC client.
     * @return the bot's reply (the message with the request's id)
     */
    PaucMessage request(String jid, PaucMessage request) throws Exception {
        m_connection.injectMessage(jid + "/pauc", request.toXml());
        return await(request.getId(), null);
    }

    /**
     * @return the first message sent to the client with this id or of this type, waiting up to 15 s
     */
    @SuppressWarnings("unchecked")
    synchronized <T extends PaucMessage> T await(String id, Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            for (Packet packet : m_connection.takeSent()) {
                if (packet instanceof Message && ((Message) packet).getBody() != null) {
                    m_received.add(parse(((Message) packet).getBody()));
                }
            }
            for (PaucMessage msg : m_received) {
                if ((id != null && id.equals(msg.getId())) || (type != null && type.isInstance(msg))) {
                    m_received.remove(msg);
                    return (T) msg;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Replies must be valid PAUC; a deleted call log record in a notification carries its id only.
     */
    private static PaucMessage parse(String xml) throws Exception {
        try {
            return PaucMessageFactory.createMessage(xml, ValidityCheckMode.ALWAYS_EXCEPT_FAILURE_RESPONSES);
        } catch (PaucMessageValidityException e) {
            PaucMessage msg = PaucMessageFactory.createMessage(xml, ValidityCheckMode.NEVER);
            if (msg instanceof PaucGenericResponse) {
                throw e;
            }
            return msg;
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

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

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

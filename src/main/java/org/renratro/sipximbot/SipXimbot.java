package org.renratro.sipximbot;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.renratro.imbotcmds.OutlookContacts;
import org.renratro.sipximbot.directory.DirectoryManager;

/**
 * The IM bot's program: java -Dconf.dir=conf -Dvar.dir=var -jar sipximbot.jar
 */
public class SipXimbot {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    /** seconds between tries to log in to the one-X portal */
    private static final int ONEX_RETRY_SECONDS = 5;

    /**
     * @return the version of the jar, "version-build" (e.g. "1.0.0-1")
     */
    public static String getVersion() {
        String version = SipXimbot.class.getPackage().getImplementationVersion();
        return version != null ? version : "0.0.0-0";
    }

    /**
     * IPOServlet reports the PBX's server addresses here; nothing in this version reads them.
     */
    public static void setPrimaryServerAddress(String address) {
    }

    public static void setSecondaryServerAddress(String address) {
    }

    public static void main(String[] args) throws Exception {
        // 1. settings (log4j configures itself from log4j.properties on the class path)
        ImbotConfiguration config = ImbotConfiguration.get();
        LOG.info("SipXimbot " + getVersion() + " starting, conf.dir=" + System.getProperty("conf.dir"));

        // 2. users: everything else keys off them
        FullUsers.update();
        if (!FullUsers.isInitialized()) {
            LOG.error("No users loaded from " + config.getUsersFile());
        }

        // 3. HTTP: CSTA events from the one-X portal and the generated map files
        String mapsDir = ImbotConfiguration.getTempDirectory();
        new File(mapsDir).mkdirs();
        Server server = new Server(config.getHttpPort());
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new IPOServlet()), "/ipo/rest/*");
        ServletHolder maps = new ServletHolder("maps", DefaultServlet.class);
        maps.setInitParameter("resourceBase", mapsDir);
        maps.setInitParameter("pathInfoOnly", "true");
        maps.setInitParameter("dirAllowed", "false");
        context.addServlet(maps, "/IM/maps/*");
        server.setHandler(context);
        server.start();
        LOG.info("HTTP server on port " + config.getHttpPort());

        // 4. XMPP login
        try {
            IMBot.connect();
        } catch (Exception e) {
            LOG.error("XMPP login failed: ", e);
        }

        // 5. the PBX: one-X portal (retried until logged in and subscribed), else SCS services
        if (config.getOneXURL() != null) {
            Thread onexThread = new Thread("IPOConnect") {
                @Override
                public void run() {
                    while (!IPOServlet.IPOConnect()) {
                        try {
                            Thread.sleep(ONEX_RETRY_SECONDS * 1000L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    LOG.info("Connected to the one-X portal at " + ImbotConfiguration.get().getOneXURL());
                }
            };
            onexThread.setDaemon(true);
            onexThread.start();
        } else {
            DirectoryManager.getInstance(DirectoryManager.SCS);
        }

        // 6. Exchange contacts (watches ${conf.dir}/sipxopenfire.xml)
        OutlookContacts.getInstance();

        // 7. Scopia MCU, after the users are loaded
        if (config.getScopiaServer() != null) {
            ScopiaServer.configureScopiaMCU(config.getScopiaServer(), config.getScopiaTrunk(),
                    config.getScopiaUser(), config.getScopiaPassword(), config.getScopiaPrefix());
            ScopiaServer.uploadScopiaMCU();
        }

        // 8. web conference server
        if (config.getWebconfMeetingURL() != null) {
            WebconfServer.uploadWebConference();
        }

        server.join();
    }
}

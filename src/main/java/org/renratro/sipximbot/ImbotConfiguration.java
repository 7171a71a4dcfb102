package org.renratro.sipximbot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The bot's settings, read once from ${conf.dir}/sipximbot.properties. A key that is missing or
 * blank reads as null (for OneXURL that means SCS mode, for scopiaServer no MCU, for
 * webconfMeetingURL no web conference upload); int settings have defaults.
 */
public class ImbotConfiguration {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
    public static final String CONFIG_FILE = "sipximbot.properties";

    private static ImbotConfiguration s_instance = null;

    private final Properties m_properties = new Properties();
    private final String m_confDir;

    private ImbotConfiguration() {
        // Used when the conf.dir system property is not set.
        m_confDir = System.getProperty("conf.dir", "/etc/sipxpbx");
        File file = new File(m_confDir, CONFIG_FILE);
        try (InputStream in = new FileInputStream(file)) {
            m_properties.load(in);
        } catch (IOException e) {
            // An unreadable file still leaves a cached instance: every string setting reads null
            // and int settings take their defaults.
            LOG.error("Cannot read configuration " + file + ": " + e);
        }
    }

    /**
     * Created once and kept. Edits to the file take effect only after reset().
     */
    public static synchronized ImbotConfiguration get() {
        if (s_instance == null) {
            s_instance = new ImbotConfiguration();
        }
        return s_instance;
    }

    /**
     * Drops the loaded settings; the next get() reads ${conf.dir} again (for tests).
     */
    static synchronized void reset() {
        s_instance = null;
    }

    private String value(String key) {
        String value = m_properties.getProperty(key);
        // Blank values count as missing. Other values come back trimmed.
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return value.trim();
    }

    private int intValue(String key, int defaultValue) {
        String value = value(key);
        // A non-numeric value throws NumberFormatException instead of falling back to the default.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public static String getSharedSecret() {
        return get().value("sharedSecret");
    }

    /**
     * Folder of the generated map files, always ending with "/".
     */
    public static String getTempDirectory() {
        String dir = get().value("tempDirectory");
        if (dir == null) {
            // Example: java.io.tmpdir "/tmp" gives "/tmp/sipximbot/".
            dir = System.getProperty("java.io.tmpdir") + "/sipximbot/";
        }
        // Example: "maps" becomes "maps/".
        return dir.endsWith("/") ? dir : dir + "/";
    }

    /**
     * IPOServlet skips the one-X login in a test mode; this version has none.
     */
    public static boolean isTesting() {
        return false;
    }

    public String getOneXURL() {
        return value("OneXURL");
    }

    /**
     * The account the bot logs into the one-X portal with.
     */
    public String getOneXUser() {
        return value("OneXUser");
    }

    public String getOneXPassword() {
        return value("OneXPassword");
    }

    public String getOpenfireHost() {
        return value("openfireHost");
    }

    public int getOpenfireXmlRpcPort() {
        return intValue("openfireXmlRpcPort", 9094);
    }

    public String getXmppHost() {
        return value("xmppHost");
    }

    public int getXmppPort() {
        return intValue("xmppPort", 5222);
    }

    public String getSipxchangeDomainName() {
        return value("sipxchangeDomainName");
    }

    public String getMyAsstAcct() {
        return value("myAsstAcct");
    }

    public String getMyAsstPswd() {
        return value("myAsstPswd");
    }

    public int getHttpPort() {
        return intValue("httpPort", 8085);
    }

    /**
     * Negative: no HTTPS.
     */
    public int getHttpsPort() {
        return intValue("httpsPort", -1);
    }

    public String getGoogleMapKey() {
        String key = value("googleMapKey");
        // Returns an empty string instead of null for a missing key.
        return key == null ? "" : key;
    }

    public String getPhoneBookURL() {
        return value("phoneBookURL");
    }

    public String getCallRecordingURL() {
        return value("callRecordingURL");
    }

    public String getCallControlURL() {
        return value("callControlURL");
    }

    public String getWebconfMeetingURL() {
        return value("webconfMeetingURL");
    }

    public String getScopiaServer() {
        return value("scopiaServer");
    }

    public String getScopiaTrunk() {
        return value("scopiaTrunk");
    }

    public String getScopiaUser() {
        return value("scopiaUser");
    }

    public String getScopiaPassword() {
        return value("scopiaPassword");
    }

    public String getScopiaPrefix() {
        return value("scopiaPrefix");
    }

    /**
     * The users file (setting usersFile, default users.xml), relative to conf.dir unless absolute.
     */
    public String getUsersFile() {
        String name = value("usersFile");
        if (name == null) {
            name = "users.xml";
        }
        File file = new File(name);
        // Example: with the default conf.dir, "users.xml" becomes "/etc/sipxpbx/users.xml".
        return file.isAbsolute() ? file.getPath() : new File(m_confDir, name).getPath();
    }
}

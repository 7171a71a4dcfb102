package org.renratro.imbotcmds;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucMessageFactory;
import org.renratro.commons.paucparser.messages.ConferenceExtensionsResponse;
import org.renratro.commons.paucparser.messages.DomainInformationResponse;
import org.renratro.commons.paucparser.messages.ImIdMappingResponse;
import org.renratro.commons.paucparser.messages.QueryConferenceExtensions;
import org.renratro.commons.paucparser.messages.QueryDomainInformation;
import org.renratro.commons.paucparser.messages.QueryImIdMapping;
import org.renratro.commons.paucparser.messages.QueryServerInformation;
import org.renratro.commons.paucparser.messages.QueryServerInformationEx;
import org.renratro.commons.paucparser.messages.QuerySipIdMapping;
import org.renratro.commons.paucparser.messages.ServerInformationResponse;
import org.renratro.commons.paucparser.messages.ServerInformationResponseEx;
import org.renratro.commons.paucparser.messages.SipIdMappingResponse;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.FullUsers;
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.Localizer;
import org.renratro.sipximbot.SipXimbot;

/**
 * Command handler for operations that retrieve data about the IM Bot and the server it's running on.
 */
public class Server extends ImbotCommand {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
    private static final String INSTANCE_ID_PROP = "InstanceId";
    private static final String UNSET_INSTANCE_ID = "unset";
    private static String sLocalHostName = null;
    private static String sImbotVersion = null;
    private static String sImbotBuildNumber = null;

    private String mInstanceId;

    /**
     * @param user The user on whose behalf this command is executed
     * @param localizer The object to use for message localization
     */
    public Server(FullUser user, Localizer localizer) {
        super(user, localizer);
    }

    /**
     * Handle the query domain information message
     * @param chat The chat object on which to send the responses
     * @param queryMsg The query
     */
    public void queryDomainInformation(Chat chat, QueryDomainInformation queryMsg) {
        DomainInformationResponse resp = new DomainInformationResponse(queryMsg.getId());
        String myBuddyBareJID = ImbotConfiguration.get().getMyAsstAcct();
        // The IM domain is taken from the assistant account only when it splits into exactly two
        // parts at '@'. Otherwise the SIP domain is used for both.
        String[] parts = myBuddyBareJID.split("@");
        if (parts.length == 2) {
            resp.setImDomain(parts[1]);
        }
        else {
            resp.setImDomain(ImbotConfiguration.get().getSipxchangeDomainName());
        }

        resp.setSipDomain(ImbotConfiguration.get().getSipxchangeDomainName());
        resp.setResponseCode(HttpURLConnection.HTTP_OK);
        sendResponse(chat, resp);
    }

    /**
     * Handle a query server info message.
     * @param chat The chat object on which to send the responses.
     * @param queryMsg The query
     */
    public void queryServerInformation(Chat chat, QueryServerInformation queryMsg) {
        ServerInformationResponse resp = new ServerInformationResponse(queryMsg.getId());
        // The host name is looked up once per process and then cached. If the lookup fails,
        // "unknown" is cached and returned from then on.
        resp.setHostname(getLocalHostName());

        // "OneXURL" is only configured on IPO, so check it to see if this instance is running on IPO or SCS.
        if (ImbotConfiguration.get().getOneXURL() == null) {
            resp.setServerType(ServerInformationResponse.ServerTypeEnum.SCS);
        }
        else {
            resp.setServerType(ServerInformationResponse.ServerTypeEnum.IPO);
        }

        // The display name comes from the JVM default time zone in the default locale, not an ID
        // such as "UTC".
        resp.setTimeZone(TimeZone.getDefault().getDisplayName());
        resp.setResponseCode(HttpURLConnection.HTTP_OK);
        sendResponse(chat, resp);
    }

    /**
     * Handle a query server info message ex.
     * @param chat The chat object on which to send the responses.
     * @param queryMsg The query
     */
    public void queryServerInformationEx(Chat chat, QueryServerInformationEx queryMsg) {
        ServerInformationResponseEx resp = new ServerInformationResponseEx(queryMsg.getId());
        resp.setHostname(getLocalHostName());

        // "OneXURL" is only configured on IPO, so check it to see if this instance is running on IPO or SCS.
        if (ImbotConfiguration.get().getOneXURL() == null) {
            resp.setServerType(ServerInformationResponseEx.ServerTypeEnum.SCS);
            // The variant string is tied to the server type: "Cloud" when OneXURL is absent,
            // "Vanilla" when it is present.
            resp.setVariant("Cloud");
        } else {
            resp.setServerType(ServerInformationResponseEx.ServerTypeEnum.IPO);
            resp.setVariant("Vanilla");
        }

        // The instance id is read from, or created in, a properties file on first use. "unset" is
        // returned when neither works.
        resp.setInstanceId(getInstanceId());

        resp.setSupportedPaucVersion(PaucMessageFactory.getPaucProtocolVersion());
        resp.setTimeZone(TimeZone.getDefault().getDisplayName());
        resp.setVersion(getImbotVersion());
        resp.setBuildNumber(getImbotBuildNumber());

        resp.setResponseCode(HttpURLConnection.HTTP_OK);
        sendResponse(chat, resp);
    }

    /**
     * The static cache is not synchronized; concurrent first calls may both perform the lookup,
     * with the same result.
     */
    private static String getLocalHostName() {
        if (sLocalHostName == null) {
            try {
                InetAddress addr = InetAddress.getLocalHost();
                sLocalHostName = addr.getHostName();
            }
            catch (UnknownHostException e) {
                sLocalHostName = "unknown";
            }
        }
        return sLocalHostName;
    }

    /**
     * Lazily filled from the version string. If the pattern does not match, both fields stay null
     * and parsing is retried on every call.
     */
    private static String getImbotBuildNumber() {
        if (sImbotBuildNumber==null) {
            initializeImbotVersionAndBuildNumber();
        }
        return sImbotBuildNumber;
    }

    private static String getImbotVersion() {
        if (sImbotVersion==null) {
            initializeImbotVersionAndBuildNumber();
        }
        return sImbotVersion;
    }

    /**
     * Splits the version at the last '-' that is followed by digits. For example, "4.6.0-12345"
     * gives version "4.6.0" and build "12345". With "1-2-3x", the greedy group 1 yields "1-2" and
     * build "3".
     */
    private static void initializeImbotVersionAndBuildNumber() {
        // version='xx.yy.zz(...)-aaaa'
        Pattern pattern = null;
        Matcher matcher = null;

        try {
            pattern = Pattern.compile("(.+)-([0-9]+).*");
            matcher = pattern.matcher(SipXimbot.getVersion());
            if (matcher.matches()) {
                sImbotVersion = matcher.group(1);
                sImbotBuildNumber = matcher.group(2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sImbotVersion = "unknown";
            sImbotBuildNumber = "unknown";
        }
    }

    /**
     * The id is cached per Server object, so each new handler rereads the file once.
     */
    private String getInstanceId() {
        Properties props;
        FileReader reader = null;

        if (mInstanceId==null) {
            // The file location follows the var.dir system property, with /var/sipxdata as the
            // default.
            String filename = System.getProperty("var.dir", "/var/sipxdata") + "/scsimbot/instanceid.properties";
            try {
                reader = new FileReader(filename);
                props = new Properties();
                props.load(reader);
                // A file without the InstanceId key yields null, which causes a new id to be
                // generated below.
                mInstanceId = props.getProperty(INSTANCE_ID_PROP);
                LOG.debug("getInstanceId(): instance id is " + mInstanceId);
            } catch (FileNotFoundException ex) {
                mInstanceId = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                mInstanceId = null;
            } finally {
                try {
                    if (reader!=null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The reader has already been closed in the finally block, so this second close is a
            // repeat.
            if (mInstanceId==null) {
                if (reader!=null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // A new id is written only when none was found, so the value stays stable across
                // restarts once stored.
                mInstanceId = setInstanceId();
            }
        }

        return mInstanceId == null ? UNSET_INSTANCE_ID : mInstanceId;
    }

    /**
     * Overwrites the whole file with a random signed long, for example "-4962768465676381896", and
     * stamps the current time as the header comment. Returns null if the write fails.
     */
    private String setInstanceId() {
        FileWriter writer = null;
        Properties props;
        Random random;
        String filename = System.getProperty("var.dir", "/var/sipxdata") + "/scsimbot/instanceid.properties";

        try {
            writer = new FileWriter(filename);
            props = new Properties();
            random = new Random();
            // Sets the field as a side effect as well as returning it; callers rely on either.
            mInstanceId = new Long(random.nextLong()).toString();
            props.setProperty(INSTANCE_ID_PROP, mInstanceId);
            props.store(writer, Calendar.getInstance().getTime().toString());
            LOG.debug("setInstanceId(): set instance id to " + mInstanceId);
        } catch (Exception ex) {
            mInstanceId = null;
            ex.printStackTrace();
        } finally {
            try {
                if (writer!=null) {
                    writer.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mInstanceId;
    }

    /**
     * Handle a query conference extensions message.  A conferenceExtension is the digits the user would use to retrieve
     * his own personal conference.
     * @param chat The chat object on which to send the responses.
     * @param queryMsg The query
     */
    public void queryConfExtensions(Chat chat, IMUser user, QueryConferenceExtensions queryMsg) {
        // The response is always 200; a user with no conference number simply gets an empty
        // extension list.
        ConferenceExtensionsResponse resp = new ConferenceExtensionsResponse(queryMsg.getId());
        resp.setResponseCode(HttpURLConnection.HTTP_OK);
        FullUser userSettings = user.getUser();
        String confExt = userSettings.getConfNum();
        // Null or empty conference numbers are skipped rather than sent as blank entries.
        if (confExt != null && confExt.length() > 0) {
            PullParsableStringType ext = resp.addNewConferenceExtension();
            ext.setValue(confExt);
        }
        sendResponse(chat, resp);
    }

    /**
     * Handle a mapImToSipId message.  SipX only uses the user name part of the JID for instant messaging so map the
     * JID to a SIP id by appending the SipX domain name.
     * @param chat The chat object on which to send the responses.
     * @param queryMsg The user's IM id.
     */
    public void mapImToSipId(Chat chat, QueryImIdMapping queryMsg) {
        ImIdMappingResponse resp = new ImIdMappingResponse(queryMsg.getId());
        // An unknown JID yields 404 with details, not an error.
        FullUser user = IMBot.findUser(queryMsg.getImId());
        if (user == null) {
            resp.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
            resp.setResponseDetails("User with JID " + queryMsg.getImId() + " not found.");
        }
        else {
            resp.setResponseCode(HttpURLConnection.HTTP_OK);
            resp.setSipId(user.getUserName() + "@" + ImbotConfiguration.get().getSipxchangeDomainName());
        }
        sendResponse(chat, resp);
    }

    /**
     * Handle a mapSipToImId message.  SipX's sipId consists of the domain name and username but the domain name is removed
     * for instant messaging.
     * @param chat The chat object on which to send the responses.
     * @param queryMsg The user's SIP id.
     */
    public void mapSipToImId(Chat chat, QuerySipIdMapping queryMsg) {
        SipIdMappingResponse resp = new SipIdMappingResponse(queryMsg.getId());

        // Only the part before the first '@' is used for lookup, so any domain in the SIP id is
        // ignored. An id without '@' is used whole.
        String parts[] = queryMsg.getSipId().split("@");
        // update() is called on every mapping request before the user is validated.
        FullUser user = FullUsers.update().isValidUser(parts[0]);
        if (user==null) {
            resp.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
            resp.setResponseDetails("User with Sip id " + queryMsg.getSipId() + " not found.");
        }
        else {
            resp.setResponseCode(HttpURLConnection.HTTP_OK);
            resp.setImId(user.getjid());
        }
        sendResponse(chat, resp);
    }
}

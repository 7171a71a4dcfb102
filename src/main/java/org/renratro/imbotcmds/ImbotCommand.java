package org.renratro.imbotcmds;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.sipximbot.Destination;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.FullUsers;
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.Localizer;

/**
 * Base of the bot commands: the user on whose behalf a command runs, the localizer for its texts,
 * and the helpers the commands share for replying and for looking up users.
 */
public class ImbotCommand {
    /**
     * All commands log under the bot's logger name, not their own class names.
     */
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    /**
     * Base URL of the one-X portal; null on SCS ("AvayaLive Connect").
     */
    static String s_onexURL = ImbotConfiguration.get().getOneXURL();

    protected FullUser m_user;

    protected Localizer m_localizer;

    /**
     * True when the command serves a PAUC request: the client then gets XML replies only, no
     * free text lines.
     */
    protected boolean m_paucRequest;

    /**
     * @param user The user on whose behalf this command is executed
     * @param localizer The object to use for message localization; may be null
     */
    public ImbotCommand(FullUser user, Localizer localizer) {
        this(user, localizer, false);
    }

    /**
     * @param user The user on whose behalf this command is executed
     * @param localizer The object to use for message localization; may be null
     * @param paucRequest true when the command serves a PAUC request
     */
    public ImbotCommand(FullUser user, Localizer localizer, boolean paucRequest) {
        // The user must not be null for commands that look up its numbers, such as currentlyAtUri.
        m_user = user;
        m_localizer = localizer;
        m_paucRequest = paucRequest;
    }

    /**
     * Runs the command; the commands that act on a chat override it.
     */
    public void process(Chat chat) {
    }

    /**
     * Sends a PAUC message on the chat; a null message sends nothing.
     */
    protected void sendResponse(Chat chat, PaucMessage msg) {
        // A failed send is only logged and never reaches the caller, so the command goes on as if
        // it had been sent.
        if (chat == null || msg == null) {
            return;
        }
        String xmlDoc = msg.toXml();
        LOG.debug("IM sent to " + chat.getParticipant() + ":" + xmlDoc);
        try {
            chat.sendMessage(xmlDoc);
        }
        catch (XMPPException e) {
            LOG.error("sending to " + chat.getParticipant() + " failed", e);
        }
    }

    /**
     * Sends a line of text on the chat, unless the command serves a PAUC request.
     */
    protected void sendResponse(Chat chat, String text) {
        if (chat == null || text == null) {
            return;
        }
        // PAUC clients parse every message as XML, so text lines are dropped and only logged; PAUC
        // messages are still sent.
        if (m_paucRequest) {
            LOG.debug("text not sent to PAUC client " + chat.getParticipant() + ": " + text);
            return;
        }
        try {
            chat.sendMessage(text);
        }
        catch (XMPPException e) {
            LOG.error("sending to " + chat.getParticipant() + " failed", e);
        }
    }

    /**
     * Answers 501 on the response: the request needs the one-X portal.
     */
    protected static void setNotSupported(PaucGenericResponse resp) {
        resp.setResponseCode(501);
        resp.setResponseDetails("not supported on AvayaLive Connect");
    }

    /**
     * The portal knows voicemails and call log entries by number; any other id is answered here
     * with 400.
     */
    protected boolean isValidId(Chat chat, PaucGenericResponse resp, String id) {
        // A null, signed-negative, non-numeric or too-long id (beyond the range of a long) all
        // land in the 400 answer. The reply is sent here, so callers only return on false.
        try {
            if (Long.parseLong(id) >= 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        resp.setResponseCode(400);
        resp.setResponseDetails("bad id " + id);
        sendResponse(chat, resp);
        return false;
    }

    /**
     * @return a formatter of the protocol's times, "dd-MM-yyyy HH:mm:ss Z" in UTC
     */
    protected static SimpleDateFormat protocolDateFormat() {
        // A new formatter per call, since SimpleDateFormat is not safe to share between threads.
        // In UTC the zone always prints as "+0000".
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    /**
     * @return the text for the key in the user's language, or the key itself without a localizer
     */
    protected String localize(String key) {
        // The key itself is shown then, so keys double as fallback texts.
        if (m_localizer == null) {
            return key;
        }
        return m_localizer.localize(key);
    }

    /**
     * A number may be written with formatting, e.g. "+1 (555) 0100"; any letter makes it a name.
     */
    protected boolean isANumber(String s) {
        // The first pattern allows only number characters and rejects the empty string. The second
        // needs at least one digit, star or hash, so "(-)" is a name and "*" a number.
        return s != null && s.matches("[0-9+*#(). -]+") && s.matches(".*[0-9*#].*");
    }

    /**
     * Finds the users whose display name contains the given name, ignoring case.
     * @return the matches, never null
     */
    protected Vector<DirUser> findByName(String name) {
        Vector<DirUser> found = new Vector<DirUser>();
        // The user list is refreshed before every search.
        FullUsers.update();
        Collection<FullUser> users = FullUsers.getUsers();
        if (name == null || users == null) {
            return found;
        }
        // A blank or empty name becomes the empty term and matches every user with a display name.
        String term = name.trim().toLowerCase();
        for (FullUser user : users) {
            String fullName = user.getDisplayName();
            if (fullName != null && fullName.toLowerCase().contains(term)) {
                found.add(new DirUser(fullName, user.getUserName()));
            }
        }
        return found;
    }

    /**
     * Turns an extension or number into a SIP address in the configured domain; a value that
     * already holds a domain is returned unchanged.
     */
    protected String extensionToUrl(String ext) {
        // E.g. "201" gains "@" and the configured domain. A null stays null, so an absent number
        // stays absent.
        if (ext == null || ext.contains("@")) {
            return ext;
        }
        return ext + "@" + ImbotConfiguration.get().getSipxchangeDomainName();
    }

    /**
     * @return the IM session of the user with this JID, or null for an unknown JID or a user
     *         without IM session
     */
    public static IMUser getImUserByJid(String jid) {
        if (jid == null) {
            return null;
        }
        FullUser user = IMBot.findUser(jid);
        return user == null ? null : IMBot.getIMUser(user);
    }

    /**
     * @return the JID of the user with this extension, or null
     */
    protected String mapSipToImId(String number) {
        if (number == null) {
            return null;
        }
        // Only users known to the directory have a JID here; external numbers give null.
        FullUser user = FullUsers.update().isValidUser(number);
        return user == null ? null : user.getjid();
    }

    /**
     * Fills in the IM id and photo hash of a local user.
     */
    protected void updateJidAndPhotoHash(CallableUserDetails details, String number) {
        if (number == null) {
            return;
        }
        FullUser remoteUser = FullUsers.update().isValidUser(number);
        // Fields are set only from non-null values, so what the details held before is kept
        // otherwise.
        if (remoteUser != null) {
            if (remoteUser.getjid() != null) {
                details.setImId(remoteUser.getjid());
            }
            if (remoteUser.getPhotoHash() != null) {
                details.setPhotoHash(remoteUser.getPhotoHash());
            }
        }
    }

    /**
     * Fills the details of a local user found in the directory, as responses list users.
     */
    protected void setUserDetails(DirUser dirUser, CallableUserDetails user) {
        // The directory entry's number serves both as extension and, with the domain, as SIP id.
        user.setExtension(dirUser.m_number);
        updateJidAndPhotoHash(user, dirUser.m_number);
        user.setIsLocal(true);
        user.setName(dirUser.m_fullName);
        user.setSipId(extensionToUrl(dirUser.m_number));
    }

    /**
     * The presence and status text of the user with this extension, for listing after the name,
     * or an empty string when the user has no IM session. The boolean is not used.
     */
    protected String UserPresenceAndStatus(String number, boolean b) {
        if (number == null) {
            return "";
        }
        IMUser imUser = IMBot.getIMUser(FullUsers.update().isValidUser(number));
        if (imUser == null) {
            return "";
        }
        // The presence's enum name, lower-cased, is the localization key, and the status text,
        // when there is one, follows after " - ".
        String text = localize(imUser.getPresence().name().toLowerCase());
        String status = imUser.getStatus();
        if (status != null && status.length() > 0) {
            text += " - " + status;
        }
        return text;
    }

    /**
     * @return the SIP address of the place, e.g. "201@domain", or null when the place has no number
     */
    protected String currentlyAtUri(Destination d) {
        if (d == null) {
            return null;
        }
        // The checks run in this order and the first match wins. A cell or home number the user
        // has not set gives null.
        if (d.atCell()) {
            return extensionToUrl(m_user.getCellNum());
        }
        if (d.atHome()) {
            return extensionToUrl(m_user.getHomeNum());
        }
        if (d.atWork()) {
            return extensionToUrl(m_user.getUserName());
        }
        if (d.atANumber()) {
            return extensionToUrl(d.getDestValue());
        }
        return null;
    }

    /**
     * @return a readable name of the place, or null
     */
    protected String atName(Destination d) {
        if (d == null) {
            return null;
        }
        if (d.atCell()) {
            return localize("cell");
        }
        if (d.atHome()) {
            return localize("home");
        }
        if (d.atWork()) {
            return localize("work");
        }
        if (d.atANumber()) {
            return d.getDestValue();
        }
        return null;
    }
}

/*
 * Runs the bot's XMPP side through Smack: connect() logs the configured account in and retries
 * every 10 s, and attach() registers the chat and presence listeners and stores the connection. An
 * incoming chat body is matched to a FullUser by bare JID. Typed text records the chat for call
 * progress lines. XML makes the sender's full JID the PAUC resource; the body is then parsed and
 * dispatched to the chat's MessageHandler, and parse failures are answered with a GenericResponse.
 * Presence keeps the shared IMUser map, keyed by lower-case bare JID, up to date. Notifications
 * leave through sendEvent, which uses the connection attach() stored and sends only to the user's
 * PAUC resource.
 */
package org.renratro.sipximbot;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageFactory;
import org.renratro.commons.paucparser.PaucMessageFactory.ValidityCheckMode;
import org.renratro.commons.paucparser.exceptions.BasePaucException;
import org.renratro.commons.paucparser.exceptions.PaucMessageValidityException;
import org.renratro.commons.paucparser.exceptions.UnsupportedPaucMessageException;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.NotifyDirectoryChanged;
import org.renratro.commons.paucparser.messages.NotifyVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.NotifyVoicemailMessageStatusChanged;
import org.renratro.commons.paucparser.messages.NotifyVoicemailNoLongerBeingLeft;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryType.DirectoryTypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolderType.VoicemailFolderTypeEnum;

/**
 * The bot's XMPP side. It logs the bot account in, answers the PAUC requests users' clients send
 * in chats (one MessageHandler per chat), keeps each user's IMUser up to date from presence and
 * delivers notifications to the client resource that speaks PAUC.
 */
public class IMBot {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    private static final String RESOURCE = "imbot";

    /**
     * Pause between failed login attempts: 10 000 ms, so 10 s.
     */
    private static final long RETRY_MILLIS = 10000;

    /**
     * Set only by attach(); sendEvent sends through it, so attach() must have run before any
     * notification is sent.
     */
    private static Connection s_connection;

    /**
     * IMUsers by lower-case bare JID.
     */
    private static Map<String, IMUser> s_imUsers = new ConcurrentHashMap<String, IMUser>();

    /**
     * Ids for notifications that come without one.
     */
    private static AtomicLong s_eventId = new AtomicLong();

    /**
     * Logs the bot account into the XMPP server, retrying until it succeeds.
     */
    public static void connect() {
        ImbotConfiguration config = ImbotConfiguration.get();
        // parseName keeps the local part of the configured account JID, e.g. "bot@pbx" gives
        // "bot".
        String userName = StringUtils.parseName(config.getMyAsstAcct());
        XMPPConnection con = new XMPPConnection(new ConnectionConfiguration(config.getXmppHost(),
                config.getXmppPort(), config.getSipxchangeDomainName()));
        // The listeners are registered before connecting, so packets that arrive right after login
        // already reach them.
        attach(con);
        // The loop ends only on a successful login or on an interrupt during the wait between
        // attempts.
        while (true) {
            try {
                con.connect();
                con.login(userName, config.getMyAsstPswd(), RESOURCE);
                break;
            }
            catch (XMPPException e) {
                LOG.error("XMPP login as " + userName + " at " + config.getXmppHost() + ":" + config.getXmppPort()
                        + " failed, retrying: " + e.getMessage());
                // The failed connection is closed so the next connect() starts over.
                con.disconnect();
                try {
                    Thread.sleep(RETRY_MILLIS);
                }
                catch (InterruptedException ie) {
                    // An interrupt gives up: the method returns without a login and without the
                    // "logged into" log line.
                    return;
                }
            }
        }
        LOG.info("logged into XMPP as " + con.getUser());
    }

    /**
     * Listens on the connection for the chats users open and for their presence; notifications
     * are sent on this connection from now on.
     */
    static void attach(final Connection con) {
        s_connection = con;
        con.getChatManager().addChatListener(new ChatManagerListener() {
            public void chatCreated(Chat chat, boolean createdLocally) {
                // Only chats the remote side opened get a listener; chats the bot opens itself get
                // none.
                if (!createdLocally) {
                    chat.addMessageListener(new ChatListener());
                }
            }
        });
        // The filter passes only Presence packets, which is why processPresence can cast every
        // packet it gets.
        con.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                processPresence(con, (Presence) packet);
            }
        }, new PacketTypeFilter(Presence.class));
    }

    /**
     * Each chat has its own listener, and with it the one MessageHandler that serves the chat.
     */
    private static class ChatListener implements MessageListener {
        /**
         * Created on the first request that parses and reused for every later request in this
         * chat, so the Localizer built from the user's locale at that moment stays for the chat's
         * life.
         */
        private MessageHandler m_handler;

        public void processMessage(Chat chat, Message message) {
            String body = message.getBody();
            // Messages without a body, and error-typed messages, get no answer at all.
            if (body == null || message.getType() == Message.Type.error) {
                return;
            }
            String from = message.getFrom();
            // findUser refreshes FullUsers and compares bare JIDs case-insensitively; senders not
            // in that list are only logged.
            FullUser user = findUser(from);
            if (user == null) {
                LOG.warn("message from unknown user " + from + " ignored");
                return;
            }
            IMUser imUser = getOrCreateIMUser(user);
            // A leading "<" after trimming is the only test that tells PAUC XML from typed text.
            if (!body.trim().startsWith("<")) {
                // There is no command parser for typed text; the chat is kept for call progress lines.
                imUser.setTextChat(chat);
                LOG.debug("text from " + from + " not handled: " + body);
                return;
            }
            // The sender becomes the PAUC resource before parsing, so even a request that fails to
            // parse moves notifications to this resource; a changed resource also marks the calls
            // cache invalid.
            imUser.setPaucResource(from);
            LOG.debug("IM received from " + from + ":" + body);
            PaucMessage request;
            try {
                request = PaucMessageFactory.createMessage(body, ValidityCheckMode.ALWAYS_EXCEPT_FAILURE_RESPONSES);
            }
            catch (UnsupportedPaucMessageException e) {
                // An unsupported message type gets 501 and invalid content gets 400; any other
                // parse failure is only logged and the client gets no reply.
                sendError(chat, e, 501);
                return;
            }
            catch (PaucMessageValidityException e) {
                sendError(chat, e, 400);
                return;
            }
            catch (Exception e) {
                LOG.error("PAUC message from " + from + " not understood: " + body, e);
                return;
            }
            if (m_handler == null) {
                m_handler = new MessageHandler(imUser, chat, new Localizer(user.getLocale()));
            }
            try {
                // The parsed message calls back the handler method for its own type; a
                // RuntimeException is logged so the listener keeps serving later messages in the
                // chat.
                request.notifyHandler(m_handler);
            }
            catch (RuntimeException e) {
                LOG.error("handling " + body + " from " + from + " failed", e);
            }
        }
    }

    /**
     * The reply carries the id the exception took from the failed request, so the client can match
     * it; the code and the exception text go into the response.
     */
    private static void sendError(Chat chat, BasePaucException e, int code) {
        GenericResponse resp = new GenericResponse(e.getMessageId());
        resp.setResponseCode(code);
        resp.setResponseDetails(e.getMessage());
        String xml = resp.toXml();
        LOG.debug("IM sent to " + chat.getParticipant() + ":" + xml);
        try {
            chat.sendMessage(xml);
        }
        catch (XMPPException ex) {
            LOG.error("sending to " + chat.getParticipant() + " failed", ex);
        }
    }

    /**
     * Keeps the presence of known users on their IMUser and forgets the PAUC resource when it
     * goes offline. A user who subscribes to the bot is subscribed to in return, so that the
     * bot sees the user's presence.
     */
    private static void processPresence(Connection con, Presence presence) {
        String from = presence.getFrom();
        FullUser user = findUser(from);
        if (user == null) {
            return;
        }
        switch (presence.getType()) {
        case available:
            getOrCreateIMUser(user).setPresence(toUserPresence(presence.getMode()), presence.getStatus());
            break;
        case unavailable:
            // getIMUser, not getOrCreateIMUser: an unavailable presence from a user never seen
            // creates no entry.
            IMUser imUser = getIMUser(user);
            if (imUser != null) {
                // The PAUC resource is cleared only when that exact full JID goes offline, but the
                // user is marked OFFLINE whichever of the user's resources sent the presence.
                if (from.equals(imUser.getPaucResource())) {
                    imUser.setPaucResource(null);
                }
                imUser.setPresence(IMUser.UserPresence.OFFLINE, presence.getStatus());
            }
            break;
        case subscribe:
            Roster roster = con.getRoster();
            RosterEntry entry = roster == null ? null : roster.getEntry(StringUtils.parseBareAddress(from));
            // The bot subscribes back only when it does not yet see the user's presence: no roster
            // entry, or type none or from; types to and both already give it presence.
            if (entry == null || entry.getType() == RosterPacket.ItemType.none
                    || entry.getType() == RosterPacket.ItemType.from) {
                Presence subscribe = new Presence(Presence.Type.subscribe);
                subscribe.setTo(StringUtils.parseBareAddress(from));
                con.sendPacket(subscribe);
            }
            break;
        default:
            break;
        }
    }

    /**
     * A null mode means plain available; chat and any mode not listed also map to AVAILABLE.
     */
    private static IMUser.UserPresence toUserPresence(Presence.Mode mode) {
        if (mode == null) {
            return IMUser.UserPresence.AVAILABLE;
        }
        switch (mode) {
        case away:
            return IMUser.UserPresence.AWAY;
        case xa:
            return IMUser.UserPresence.EXTENDED_AWAY;
        case dnd:
            return IMUser.UserPresence.DO_NOT_DISTURB;
        default:
            return IMUser.UserPresence.AVAILABLE;
        }
    }

    /**
     * "Alice@Pbx/phone" and "alice@pbx" both give "alice@pbx", so all of a user's resources share
     * one IMUser.
     */
    private static String key(String jid) {
        return StringUtils.parseBareAddress(jid).toLowerCase();
    }

    /**
     * Synchronized so two threads cannot both miss and then put different IMUsers for one user;
     * readers such as getIMUser read the ConcurrentHashMap without this lock.
     */
    private static synchronized IMUser getOrCreateIMUser(FullUser user) {
        IMUser imUser = s_imUsers.get(key(user.getjid()));
        if (imUser == null) {
            imUser = new IMUser(user);
            s_imUsers.put(key(user.getjid()), imUser);
        }
        return imUser;
    }

    /**
     * @return the IM session of the user, or null if the user is null or has none
     */
    public static IMUser getIMUser(FullUser user) {
        if (user == null || user.getjid() == null) {
            return null;
        }
        return s_imUsers.get(key(user.getjid()));
    }

    /**
     * @param jid a bare or full JID
     * @return the user with this JID, or null
     */
    public static FullUser findUser(String jid) {
        if (jid == null) {
            return null;
        }
        String bareJid = StringUtils.parseBareAddress(jid);
        // Every lookup first refreshes FullUsers, then scans all users linearly; the first
        // case-insensitive match wins.
        FullUsers.update();
        Collection<FullUser> users = FullUsers.getUsers();
        if (users != null) {
            for (FullUser user : users) {
                if (bareJid.equalsIgnoreCase(user.getjid())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Sends a PAUC notification to the user's PAUC resource; without one it is dropped.
     */
    public static void sendEvent(FullUser user, PaucMessage msg) {
        if (user == null) {
            return;
        }
        IMUser imUser = getIMUser(user);
        String resource = imUser == null ? null : imUser.getPaucResource();
        if (resource == null) {
            LOG.debug("no PAUC resource for " + user.getjid() + ", dropped " + msg.getClass().getSimpleName());
            return;
        }
        // A message without an id gets the next value of a counter shared by all users, 1 for the
        // first since startup.
        if (msg.getId() == null) {
            msg.setId(Long.toString(s_eventId.incrementAndGet()));
        }
        // Addressed to the stored full JID as a chat-type packet and sent straight on the
        // connection rather than through a Chat object.
        Message packet = new Message(resource, Message.Type.chat);
        packet.setBody(msg.toXml());
        LOG.debug("IM sent to " + resource + ":" + packet.getBody());
        s_connection.sendPacket(packet);
    }

    public static void sendVMEntered(FullUser user, VMSession vmSession) {
        NotifyVoicemailBeingLeft notification = new NotifyVoicemailBeingLeft();
        notification.setVoicemailHandle(vmSession.getHandle());
        CallableUserDetails details = notification.getCallableUserDetails();
        String number = vmSession.getCallerNumber();
        details.setName(vmSession.getCallerName());
        details.setExtension(number);
        details.setIsLocal(vmSession.isInternal());
        // Only internal callers with a number get a SIP id: a number containing "@" is used as is,
        // otherwise the domain is appended, so "201" becomes "201@" plus the configured domain.
        if (vmSession.isInternal() && number != null) {
            details.setSipId(number.contains("@") ? number
                    : number + "@" + ImbotConfiguration.get().getSipxchangeDomainName());
            // IM id and photo hash are added only when the number belongs to a known user who has
            // them.
            FullUser caller = FullUsers.update().isValidUser(number);
            if (caller != null) {
                if (caller.getjid() != null) {
                    details.setImId(caller.getjid());
                }
                if (caller.getPhotoHash() != null) {
                    details.setPhotoHash(caller.getPhotoHash());
                }
            }
        }
        sendEvent(user, notification);
    }

    /**
     * @param deposited whether the caller left a message
     */
    public static void sendVMFinished(FullUser user, VMSession vmSession, boolean deposited) {
        NotifyVoicemailNoLongerBeingLeft notification = new NotifyVoicemailNoLongerBeingLeft();
        notification.setVoicemailHandle(vmSession.getHandle());
        notification.setWasMessageDeposited(deposited);
        sendEvent(user, notification);
    }

    /**
     * @param folder a VoicemailFolderTypeEnum name, e.g. "inbox"
     * @param state a ChangeTypeEnum name: "Added", "Deleted", "Read" or "Unread"
     */
    public static void sendVMFolderChanged(FullUser user, String folder, String messageId, String state) {
        NotifyVoicemailMessageStatusChanged notification = new NotifyVoicemailMessageStatusChanged();
        // valueOf is case-sensitive and throws IllegalArgumentException for a name not in the
        // enum, before anything is sent.
        notification.setChangeType(NotifyVoicemailMessageStatusChanged.ChangeTypeEnum.valueOf(state));
        notification.getVoicemailFolderType().setVoicemailFolderType(VoicemailFolderTypeEnum.valueOf(folder));
        notification.setVoicemailId(messageId);
        sendEvent(user, notification);
    }

    public static void sendDirectoryChanged(FullUser user, boolean isGlobal) {
        NotifyDirectoryChanged notification = new NotifyDirectoryChanged();
        notification.getDirectoryType().setDirectoryType(
                isGlobal ? DirectoryTypeEnum.corporate : DirectoryTypeEnum.personal);
        sendEvent(user, notification);
    }

    public static void sendCallConnected(FullUser owner, String device, String callId) {
        sendCallProgress(owner, "call_connected", device, callId);
    }

    public static void sendCallDropped(FullUser owner, String callId) {
        // A dropped call has no device, so null is passed as the format argument.
        sendCallProgress(owner, "call_dropped", null, callId);
    }

    public static void sendCallProceeding(FullUser owner, String device, String callId) {
        sendCallProgress(owner, "call_proceeding", device, callId);
    }

    /**
     * Call progress is a line of text in the chat where the user types commands; users who
     * have not typed in a chat get none.
     */
    private static void sendCallProgress(FullUser owner, String key, String device, String callId) {
        IMUser imUser = getIMUser(owner);
        Chat chat = imUser == null ? null : imUser.getTextChat();
        if (chat == null) {
            LOG.debug(key + " of call " + callId + " not sent: no text chat");
            return;
        }
        // The localized text for the key is a format whose single argument is the device, e.g. the
        // text for call_connected filled with the device the call connected on.
        String text = String.format(new Localizer(owner.getLocale()).localize(key), device);
        try {
            chat.sendMessage(text);
        }
        catch (XMPPException e) {
            LOG.error("sending to " + chat.getParticipant() + " failed", e);
        }
    }

    /**
     * @param locale the user's locale; null means the default locale
     */
    public static String formatDateTime(Date date, Locale locale) {
        // A null date formats as the empty string.
        if (date == null) {
            return "";
        }
        // A new DateFormat is made per call because DateFormat instances are not thread-safe;
        // MEDIUM is used for both date and time.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                locale == null ? Locale.getDefault() : locale);
        return format.format(date);
    }
}

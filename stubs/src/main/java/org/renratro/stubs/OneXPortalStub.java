// Stand-in for the one-X portal server: the PBX controller the bot reaches at OneXURL (e.g.
// http://localhost:8091/onex), written from IPOServlet's requests. It keeps a PBX in memory (OneXPbx, loaded from
// stubs/onex-data.xml), answers each request with the objects the bot reads back, written with the client
// library's CommonXmlPayloadConverter, and posts the CSTA events the PBX would as Events XML to the subscribers:
// the callback URL given to start() for a CALLBACK subscription, the subscription's URL for a POST one; only the
// event types subscribed. Every path but /session and /stub/events needs a portal login first (else 503).
//   POST /session (UserLoginRequest) -> UserLoginResponse; 401 for a wrong account.   POST /subscription
//   GET /session/authenticateUserPassword?username&password(base64) -> UserPasswordAuthenticateResponse
//   POST /security/changeUserPassword?username&oldPassword&newPassword -> UserPasswordChangeResponse
//   GET /security/settings?username -> SecuritySettings.   GET /directory -> DirectorySearchResponse (GLOBAL)
//   GET|PUT|POST|DELETE /directory/personal?userExtension[&id&personalID] -> personal contacts; a change gives a
//     DirectoryEvent and its time to InkabaXmppAdaptor (the client library's portal-side adaptor, same JVM)
//   GET|POST /configuration/userdata/scsuserdata?extension -> SCSUserData; IPOConfigDataChangedEvent per number
//   GET|POST /configuration/userdata?extension -> UserConfigSettings (twinning); IPOConfigDataChangedEvent
//   POST /logicaldevice/getDoNotDisturb -> Events with the DoNotDisturbEvent; setDoNotDisturb -> posted event
//   POST /snapshot -> Events with an EstablishedEvent per call of the device.
//   GET /calllog?userExtension -> Events holding a CallLogEvent ADDED per entry (no Event around it);
//   POST /calllog (DeleteCallLogEntryList) -> CallLogEvent DELETED per entry
//   POST /voicemail/getFolders|getMessages -> AVMFolderSnapshotEvent|AVMSnapshotEvent after the reply;
//     setMessageState|deleteMessage -> AVMMessageStateChangedEvent; moveMessage (AVMMoveMessage) -> the same event;
//     listenMessage -> a call from voicemail; pickupMessage -> takes the caller of a message being left
//   POST /callcontrol/makeCall|proxyMakeCall -> DeliveredEvent (FailedEvent: BAD_URI unknown, BUSY DND, BLOCKED
//     locked conference) then EstablishedEvent; a conference number joins the conference (ConferencedEvent);
//     conferenceCall -> ConferencedEvent; clearConnection -> ConnectionClearedEvent, CallLogEvent ADDED;
//     recordCall|stopRecordCall -> ARSRecordCallStarted|StoppedEvent (503 not allowed); movecall;
//     singleStepTransferCall; lockConference -> ConferenceLockedEvent
//   POST /physicaldevice/setMicrophoneMute -> MicrophoneMuteEvent
//   POST /stub/events (Events or Event XML): what happens on the PBX outside the bot (a call coming in, a voicemail
//     being left, a directory change...): applied to the PBX where it changes its state, then delivered.
// Unknown users, calls, messages or contacts give 404; a body of the wrong type gives 400.
package org.renratro.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.avaya.common.adaptor.inkaba.InkabaXmppAdaptor;
import com.avaya.common.csta.ARSRecordCall;
import com.avaya.common.csta.ARSRecordCallStartedEvent;
import com.avaya.common.csta.ARSRecordCallStoppedEvent;
import com.avaya.common.csta.ARSStopRecordCall;
import com.avaya.common.csta.AVMDeleteMessage;
import com.avaya.common.csta.AVMFolderSnapshotData;
import com.avaya.common.csta.AVMFolderSnapshotEvent;
import com.avaya.common.csta.AVMGetFolders;
import com.avaya.common.csta.AVMListenMessage;
import com.avaya.common.csta.AVMMessageLeaveInProgressEvent;
import com.avaya.common.csta.AVMMessageStateChangedEvent;
import com.avaya.common.csta.AVMMoveMessage;
import com.avaya.common.csta.AVMNewMessageEvent;
import com.avaya.common.csta.AVMPickupMessage;
import com.avaya.common.csta.AVMSetMessageState;
import com.avaya.common.csta.AVMSnapshotData;
import com.avaya.common.csta.AVMSnapshotEvent;
import com.avaya.common.csta.AVMSnapshotVoiceMailbox;
import com.avaya.common.csta.CSTACommonArguments;
import com.avaya.common.csta.CSTAPrivateData;
import com.avaya.common.csta.CallLogEntry;
import com.avaya.common.csta.CallLogEvent;
import com.avaya.common.csta.CallLogEventType;
import com.avaya.common.csta.CallType;
import com.avaya.common.csta.ConferenceCall;
import com.avaya.common.csta.ConferencedEvent;
import com.avaya.common.csta.ConnectionClearedEvent;
import com.avaya.common.csta.ConnectionID;
import com.avaya.common.csta.ConnectionInformation;
import com.avaya.common.csta.ConnectionList;
import com.avaya.common.csta.ConnectionListItem;
import com.avaya.common.csta.CorrelatorData;
import com.avaya.common.csta.DeleteCallLogEntryList;
import com.avaya.common.csta.DeliveredEvent;
import com.avaya.common.csta.DeviceID;
import com.avaya.common.csta.DoNotDisturbEvent;
import com.avaya.common.csta.EstablishedEvent;
import com.avaya.common.csta.EventCause;
import com.avaya.common.csta.ExtendedDeviceID;
import com.avaya.common.csta.FailedEvent;
import com.avaya.common.csta.FlowDirectionEnum;
import com.avaya.common.csta.GetDoNotDisturb;
import com.avaya.common.csta.MicrophoneMuteEvent;
import com.avaya.common.csta.SetDoNotDisturb;
import com.avaya.common.csta.SetMicrophoneMute;
import com.avaya.common.csta.SingleStepTransferCall;
import com.avaya.common.csta.SnapshotDevice;
import com.avaya.common.csta.UserData;
import com.avaya.common.csta.VoicemailStates;
import com.avaya.common.openapi.AuthenticationInfo;
import com.avaya.common.openapi.ContactType;
import com.avaya.common.openapi.DirectoryContact;
import com.avaya.common.openapi.DirectoryContactList;
import com.avaya.common.openapi.DirectoryEvent;
import com.avaya.common.openapi.DirectorySearchResponse;
import com.avaya.common.openapi.Event;
import com.avaya.common.openapi.EventType;
import com.avaya.common.openapi.Events;
import com.avaya.common.openapi.HttpMethod;
import com.avaya.common.openapi.IpoUserSettings;
import com.avaya.common.openapi.PersonalDirectoryContact;
import com.avaya.common.openapi.SecuritySettings;
import com.avaya.common.openapi.Subscription;
import com.avaya.common.openapi.UserLoginRequest;
import com.avaya.common.openapi.UserLoginResponse;
import com.avaya.common.openapi.UserPasswordAuthenticateResponse;
import com.avaya.common.openapi.UserPasswordChangeInfo;
import com.avaya.common.openapi.UserPasswordChangeResponse;
import com.avaya.common.csta.extended.services.CommonClearConnection;
import com.avaya.common.csta.extended.services.CommonMakeCall;
import com.avaya.common.csta.extended.services.CommonMuteCall;
import com.avaya.common.csta.extended.services.CommonProxyMakeCall;
import com.avaya.common.csta.extensions.AdditionalCallInfo;
import com.avaya.common.csta.extensions.AdditionalConferenceInfo;
import com.avaya.common.csta.extensions.AdditionalInfo;
import com.avaya.common.csta.extensions.AdditionalService;
import com.avaya.common.csta.extensions.AnonymousEndPointType;
import com.avaya.common.csta.extensions.ConferenceParticipantInfo;
import com.avaya.common.csta.extensions.PartyInfo;
import com.avaya.common.util.CommonXmlPayloadConverter;
import com.avaya.common.wstransfer.extensions.MoveCall;
import com.avaya.common.wstransfer.extensions.conferencing.ConferenceLockedEvent;
import com.avaya.common.wstransfer.extensions.conferencing.SetLockRequest;
import com.avaya.common.wstransfer.extensions.dal.DataChangeType;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangeEntry;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangedEvent;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigurationDataType;
import com.avaya.common.wstransfer.extensions.dal.UserConfigSettings;
import com.avaya.common.wstransfer.extensions.dal.userconfigurationdata.SCSUserData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.renratro.stubs.OneXPbx.Call;
import org.renratro.stubs.OneXPbx.Conference;
import org.renratro.stubs.OneXPbx.Party;
import org.renratro.stubs.OneXPbx.User;

public class OneXPortalStub {
    static final String BASE = "/onex";
    // ConferencedEvent user data: 5 characters, then the conference name
    static final String CONF_PREFIX = "CONF:";
    // voicemail snapshot events go out after this delay, so the bot has registered its holder by then
    static final long SNAPSHOT_DELAY_MS = 300;

    private final HttpServer m_server;
    private final OneXPbx m_pbx;
    private final String m_callbackUrl;
    private final ScheduledExecutorService m_poster = Executors.newSingleThreadScheduledExecutor();
    private final Set<String> m_sessions = new HashSet<String>();
    // callback URL -> subscribed event types
    private final Map<String, Set<EventType>> m_subscriptions = new LinkedHashMap<String, Set<EventType>>();
    private final List<Batch> m_pending = new ArrayList<Batch>();

    /** Events that go out together as one Events document. */
    private static class Batch {
        long m_delay;
        List<Event> m_events = new ArrayList<Event>();
    }

    /** A request that can't be done: its HTTP code and why. */
    private static class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final int m_code;

        Fault(int code, String message) {
            super(message);
            m_code = code;
        }
    }

    private OneXPortalStub(int port, File dataFile, String callbackUrl) throws Exception {
        m_pbx = new OneXPbx(dataFile);
        m_callbackUrl = callbackUrl;
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.createContext(BASE, this::handle);
        m_server.start();
    }

    public static OneXPortalStub start(int port, File dataFile, String callbackUrl) throws Exception {
        return new OneXPortalStub(port, dataFile, callbackUrl);
    }

    public void stop() {
        m_server.stop(0);
        m_poster.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath().substring(BASE.length());
        m_pending.clear();
        try {
            Object answer = route(request, StubLauncher.query(exchange), StubLauncher.body(exchange));
            if (answer instanceof String) {
                StubLauncher.reply(exchange, 200, (String) answer);
            } else {
                String xml = answer == null ? "" : CommonXmlPayloadConverter.getCstaXmlPayload(answer);
                StubLauncher.reply(exchange, 200, "application/xml; charset=UTF-8",
                        xml.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fault f) {
            m_pending.clear();
            StubLauncher.reply(exchange, f.m_code, f.getMessage());
            return;
        } catch (Exception e) {
            m_pending.clear();
            StubLauncher.reply(exchange, e instanceof NumberFormatException ? 400 : 500, String.valueOf(e));
            return;
        }
        for (Batch batch : m_pending) {
            Map<String, Set<EventType>> subscribers = new LinkedHashMap<String, Set<EventType>>(m_subscriptions);
            m_poster.schedule(() -> deliver(batch, subscribers), batch.m_delay, TimeUnit.MILLISECONDS);
        }
        m_pending.clear();
    }

    private Object route(String request, Map<String, String> q, String body) throws Exception {
        if (request.equals("POST /session")) {
            return login(payload(body, UserLoginRequest.class));
        }
        if (request.equals("POST /stub/events")) {
            return pbxEvents(body);
        }
        if (m_sessions.isEmpty()) {
            throw new Fault(503, "no client session: POST /session first");
        }
        switch (request) {
        case "POST /subscription":
            return subscribe(payload(body, Subscription.class));
        case "GET /session/authenticateUserPassword":
            return authenticate(q.get("username"), q.get("password"));
        case "POST /security/changeUserPassword":
            return changePassword(userByName(q.get("username")), decode64(q.get("oldPassword")),
                    decode64(q.get("newPassword")));
        case "GET /security/settings":
            return securitySettings(userByName(q.get("username")));
        case "GET /directory":
            return systemDirectory();
        case "GET /directory/personal":
        case "PUT /directory/personal":
        case "POST /directory/personal":
        case "DELETE /directory/personal":
            return personalDirectory(request.split(" ")[0], user(q.get("userExtension")), q, body);
        case "GET /configuration/userdata/scsuserdata":
            return scsUserData(user(q.get("extension")), null);
        case "POST /configuration/userdata/scsuserdata":
            return scsUserData(user(q.get("extension")), payload(body, SCSUserData.class));
        case "GET /configuration/userdata":
            return twinning(user(q.get("extension")), null);
        case "POST /configuration/userdata":
            return twinning(user(q.get("extension")), payload(body, UserConfigSettings.class));
        case "POST /logicaldevice/getDoNotDisturb":
            return getDnd(user(device(payload(body, GetDoNotDisturb.class).device)));
        case "POST /logicaldevice/setDoNotDisturb":
            return setDnd(payload(body, SetDoNotDisturb.class));
        case "POST /snapshot":
            return snapshot(user(device(payload(body, SnapshotDevice.class).snapshotObject)));
        case "GET /calllog":
            return callLog(user(q.get("userExtension")));
        case "POST /calllog":
            return deleteCallLog(user(q.get("userExtension")), payload(body, DeleteCallLogEntryList.class));
        case "POST /voicemail/getFolders":
            return folders(user(device(payload(body, AVMGetFolders.class).device)));
        case "POST /voicemail/getMessages":
            return messages(user(device(payload(body, AVMSnapshotVoiceMailbox.class).device)));
        case "POST /voicemail/setMessageState":
            AVMSetMessageState state = payload(body, AVMSetMessageState.class);
            return messageState(user(device(state.device)), state.message, state.newState, null);
        case "POST /voicemail/deleteMessage":
            AVMDeleteMessage delete = payload(body, AVMDeleteMessage.class);
            return messageState(user(device(delete.device)), delete.message, VoicemailStates.STATE_DELETED, null);
        case "POST /voicemail/moveMessage":
            AVMMoveMessage move = payload(body, AVMMoveMessage.class);
            return messageState(user(device(move.device)), move.message, null, move.folderName);
        case "POST /voicemail/listenMessage":
            AVMListenMessage listen = payload(body, AVMListenMessage.class);
            return connect(user(device(listen.targetDevice)).ext(),
                    m_pbx.party(m_pbx.m_settings.get("voicemailNumber")),
                    known(m_pbx.party(device(listen.listenDevice))), "");
        case "POST /voicemail/pickupMessage":
            return pickup(payload(body, AVMPickupMessage.class));
        case "POST /callcontrol/makeCall":
            CommonMakeCall make = payload(body, CommonMakeCall.class);
            return connect(user(make.callingDevice).ext(), m_pbx.party(make.callingDevice),
                    m_pbx.party(make.calledNumber), make.subject);
        case "POST /callcontrol/proxyMakeCall":
            return proxyMakeCall(payload(body, CommonProxyMakeCall.class));
        case "POST /callcontrol/conferenceCall":
            ConferenceCall conf = payload(body, ConferenceCall.class);
            return conferenceCall(call(conf.activeCall), call(conf.heldCall));
        case "POST /callcontrol/clearConnection":
            return clearConnection(payload(body, CommonClearConnection.class));
        case "POST /callcontrol/recordCall":
            ARSRecordCall record = payload(body, ARSRecordCall.class);
            return record(call(record.connection), user(device(record.requestingDevice)));
        case "POST /callcontrol/stopRecordCall":
            return record(call(payload(body, ARSStopRecordCall.class).connection), null);
        case "POST /callcontrol/movecall":
            MoveCall moveCall = payload(body, MoveCall.class);
            return moveCall(call(moveCall.callId), user(device(moveCall.device)));
        case "POST /callcontrol/singleStepTransferCall":
            SingleStepTransferCall transfer = payload(body, SingleStepTransferCall.class);
            return transfer(call(transfer.activeCall), known(m_pbx.party(device(transfer.transferredTo))));
        case "POST /callcontrol/lockConference":
            return lock(payload(body, SetLockRequest.class));
        case "POST /physicaldevice/setMicrophoneMute":
            return mute(payload(body, Object.class));
        default:
            throw new Fault(404, "no such request: " + request);
        }
    }

    // ---- session, subscription, passwords

    private Object login(UserLoginRequest login) throws Fault {
        Map<String, String> account = m_pbx.m_login;
        if (!account.get("application").equals(login.applicationName) || !account.get("user").equals(login.userName)
                || !account.get("password").equals(login.userPassword)) {
            throw new Fault(401, "wrong portal login");
        }
        UserLoginResponse response = new UserLoginResponse();
        response.clientSessionID = UUID.randomUUID().toString();
        m_sessions.add(response.clientSessionID);
        return response;
    }

    private Object subscribe(Subscription subscription) throws Fault {
        String url = subscription.httpMethod == HttpMethod.POST ? subscription.callBackUrl : m_callbackUrl;
        if (url == null || url.length() == 0) {
            throw new Fault(400, "no callback URL");
        }
        m_subscriptions.put(url, new HashSet<EventType>(subscription.eventTypes));
        return null;
    }

    private Object authenticate(String userName, String password) throws Fault {
        User user = m_pbx.userByName(userName);
        String given = decode64(password);
        UserPasswordAuthenticateResponse response = new UserPasswordAuthenticateResponse();
        response.authenticationInfo = new AuthenticationInfo();
        if (user == null || !user.get("password").equals(given)) {
            response.authenticationInfo.code = 117;
        } else {
            response.authReturnCode = 1;
            response.authenticationInfo.code = user.is("mustChangePassword") ? 128 : 0;
        }
        return response;
    }

    private Object changePassword(User user, String oldPassword, String newPassword) {
        UserPasswordChangeResponse response = new UserPasswordChangeResponse();
        response.userPasswordChangeInfo = new UserPasswordChangeInfo();
        response.userPasswordChangeInfo.code = passwordCheck(user, oldPassword, newPassword);
        if (response.userPasswordChangeInfo.code == 0) {
            response.statusCode = 1;
            user.m_attrs.put("password", newPassword);
            user.m_attrs.put("mustChangePassword", "false");
        }
        return response;
    }

    /** 0 when the new password may replace the old one, else the portal's reason code. */
    private int passwordCheck(User user, String oldPassword, String newPassword) {
        if (!user.get("password").equals(oldPassword)) {
            return 117;
        }
        if (newPassword.equals(oldPassword)) {
            return 6;
        }
        if (newPassword.length() < rule("minLength")) {
            return 7;
        }
        if (newPassword.length() > rule("maxLength")) {
            return 8;
        }
        String lower = newPassword.toLowerCase();
        if (lower.contains(user.ext()) || lower.contains(user.get("name").toLowerCase())) {
            return 5;
        }
        int classes = 0;
        for (String chars : new String[] { ".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*" }) {
            classes += newPassword.matches(chars) ? 1 : 0;
        }
        return classes < rule("minComplexity") ? 9 : 0;
    }

    private int rule(String name) {
        return Integer.parseInt(m_pbx.m_passwordRules.get(name));
    }

    private Object securitySettings(User user) {
        SecuritySettings settings = new SecuritySettings();
        settings.ipoUser = new IpoUserSettings();
        settings.ipoUser.minPasswordLength = rule("minLength");
        settings.ipoUser.maxPasswordLength = rule("maxLength");
        settings.ipoUser.minPasswordComplexity = rule("minComplexity");
        return settings;
    }

    // ---- directories

    private Object systemDirectory() {
        DirectorySearchResponse response = new DirectorySearchResponse();
        response.list = new DirectoryContactList();
        int id = 1;
        for (User user : m_pbx.m_users.values()) {
            String[] name = user.get("fullName").split(" ", 2);
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("firstName", name[0]);
            fields.put("lastName", name.length > 1 ? name[1] : "");
            fields.put("primaryPhone", user.ext());
            fields.put("mobilePhone", user.get("cell"));
            fields.put("homePhone", user.get("home"));
            fields.put("primaryEmail", user.get("email"));
            fields.put("sysJID", user.get("jid"));
            response.list.contact.add(contact(fields, ContactType.GLOBAL, id++));
        }
        for (Map<String, String> entry : m_pbx.m_directory) {
            response.list.contact.add(contact(entry, ContactType.GLOBAL, id++));
        }
        return response;
    }

    private Object personalDirectory(String method, User user, Map<String, String> q, String body) throws Exception {
        Map<Long, Map<String, String>> contacts = user.m_contacts;
        if (method.equals("GET")) {
            DirectorySearchResponse response = new DirectorySearchResponse();
            response.list = new DirectoryContactList();
            for (Map.Entry<Long, Map<String, String>> entry : contacts.entrySet()) {
                response.list.contact.add(contact(entry.getValue(), ContactType.PERSONAL, entry.getKey().intValue()));
            }
            return response;
        }
        Long key;
        if (method.equals("DELETE")) {
            key = Long.valueOf(q.containsKey("personalID") ? q.get("personalID") : String.valueOf(q.get("id")));
            if (contacts.remove(key) == null) {
                throw new Fault(404, "no contact " + key);
            }
        } else {
            DirectoryContact contact = payload(body, PersonalDirectoryContact.class).contact;
            if (contact == null) {
                throw new Fault(400, "no contact");
            }
            key = method.equals("PUT") ? OneXPbx.nextKey(contacts)
                    : Long.valueOf(contacts.containsKey((long) contact.personalId) ? contact.personalId : contact.id);
            if (!method.equals("PUT") && !contacts.containsKey(key)) {
                throw new Fault(404, "no contact " + key);
            }
            contacts.put(key, fields(contact));
        }
        InkabaXmppAdaptor.getInstance().personalDirectoryChanged(user.ext());
        DirectoryEvent event = new DirectoryEvent();
        event.dirTypeChanged = ContactType.PERSONAL;
        event.forUser = user.ext();
        batch(0, event(user.ext(), event));
        return null;
    }

    /** A directory contact from the record's fields, which have the names of DirectoryContact's String fields. */
    private static DirectoryContact contact(Map<String, String> fields, ContactType type, int id) {
        DirectoryContact contact = new DirectoryContact();
        contact.contactType = type;
        contact.id = id;
        contact.personalId = type == ContactType.PERSONAL ? id : 0;
        try {
            for (Field field : DirectoryContact.class.getFields()) {
                String value = fields.get(field.getName());
                if (field.getType() == String.class && value != null && value.length() > 0) {
                    field.set(contact, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String xmppIds = fields.get("xmppIds");
        if (xmppIds != null && xmppIds.length() > 0) {
            contact.xmppIds.addAll(Arrays.asList(xmppIds.split(";")));
        }
        return contact;
    }

    private static Map<String, String> fields(DirectoryContact contact) throws IllegalAccessException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Field field : DirectoryContact.class.getFields()) {
            if (field.getType() == String.class && field.get(contact) != null) {
                fields.put(field.getName(), (String) field.get(contact));
            }
        }
        fields.put("xmppIds", String.join(";", contact.xmppIds));
        return fields;
    }

    // ---- user data: cell and home numbers, twinning, DND

    private Object scsUserData(User user, SCSUserData update) {
        if (update != null) {
            List<Event> events = new ArrayList<Event>();
            configChange(user, "cell", update.cellPhoneNumber, IPOConfigurationDataType.USER_MOBILE_NUMBER, events);
            configChange(user, "home", update.homePhoneNumber, IPOConfigurationDataType.USER_HOME_NUMBER, events);
            batch(0, events.toArray(new Event[0]));
            return null;
        }
        SCSUserData data = new SCSUserData();
        data.cellPhoneNumber = user.get("cell");
        data.homePhoneNumber = user.get("home");
        return data;
    }

    private Object twinning(User user, UserConfigSettings update) throws Fault {
        if (update != null) {
            boolean enable = update.mobileTwinningEnabled != null ? update.mobileTwinningEnabled
                    : user.is("twinningEnabled");
            String number = update.mobileTwinningNumber != null ? update.mobileTwinningNumber
                    : user.get("twinningNumber");
            if (enable && !user.is("mobility")) {
                throw new Fault(403, "mobile twinning is not allowed for " + user.ext());
            }
            if (enable && number.length() == 0) {
                throw new Fault(400, "no twinning number");
            }
            // one event: the bot takes the values of all entries, the flags of the last one
            List<Event> events = new ArrayList<Event>();
            configChange(user, "twinningNumber", number, IPOConfigurationDataType.USER_MOBILE_TWINNING_NUMBER, events);
            configChange(user, "twinningEnabled", String.valueOf(enable),
                    IPOConfigurationDataType.USER_MOBILE_TWINNING_ENABLED, events);
            if (events.size() == 2) {
                ((IPOConfigDataChangedEvent) events.get(0).any).dataChangeEntries
                        .addAll(((IPOConfigDataChangedEvent) events.remove(1).any).dataChangeEntries);
            }
            batch(0, events.toArray(new Event[0]));
            return null;
        }
        UserConfigSettings settings = new UserConfigSettings();
        settings.mobileTwinningNumber = user.get("twinningNumber");
        settings.mobileTwinningEnabled = user.is("twinningEnabled");
        settings.mobilityFeaturesEnabled = user.is("mobility");
        return settings;
    }

    /** Sets the user's setting; when it changed, adds the IPOConfigDataChangedEvent that says so. */
    private void configChange(User user, String name, String value, IPOConfigurationDataType type, List<Event> events) {
        if (value == null || value.equals(user.get(name))) {
            return;
        }
        user.m_attrs.put(name, value);
        IPOConfigDataChangeEntry entry = new IPOConfigDataChangeEntry();
        entry.ipoConfigurationDataType = type;
        entry.value = value;
        IPOConfigDataChangedEvent event = new IPOConfigDataChangedEvent();
        event.userName = user.get("name");
        event.dataChangeEntries.add(entry);
        events.add(event(user.ext(), event));
    }

    private Object getDnd(User user) {
        Events events = new Events();
        events.any.add(event(user.ext(), dnd(user)));
        return events;
    }

    private Object setDnd(SetDoNotDisturb set) throws Fault {
        User user = user(device(set.device));
        user.m_attrs.put("dnd", String.valueOf(set.doNotDisturbOn));
        batch(0, event(user.ext(), dnd(user)));
        return null;
    }

    private static DoNotDisturbEvent dnd(User user) {
        DoNotDisturbEvent event = new DoNotDisturbEvent();
        event.doNotDisturbOn = user.is("dnd");
        return event;
    }

    // ---- call logs

    private Object callLog(User user) throws Exception {
        Events events = new Events();
        for (Map<String, String> entry : user.m_callLog.values()) {
            events.any.add(callLogEvent(CallLogEventType.ADDED, entry));
        }
        return events;
    }

    private Object deleteCallLog(User user, DeleteCallLogEntryList delete) throws Exception {
        List<Event> events = new ArrayList<Event>();
        for (Long id : delete.entryIdList) {
            Map<String, String> entry = user.m_callLog.remove(id);
            if (entry != null) {
                events.add(event(user.ext(), callLogEvent(CallLogEventType.DELETED, entry)));
            }
        }
        batch(0, events.toArray(new Event[0]));
        return null;
    }

    private static CallLogEvent callLogEvent(CallLogEventType type, Map<String, String> record) throws Exception {
        CallLogEvent event = new CallLogEvent();
        event.type = type;
        event.entry = new CallLogEntry();
        event.entry.id = Long.parseLong(record.get("id"));
        if (type != CallLogEventType.DELETED) {
            event.entry.callTimestamp = OneXPbx.time(record.get("time"));
            event.entry.numberOfCalls = Integer.parseInt(record.getOrDefault("calls", "1"));
            // an answered incoming call has no CallType of its own: none is read as incoming and complete
            String callType = record.getOrDefault("type", "INCOMING");
            event.entry.callType = callType.equals("INCOMING") ? null : CallType.valueOf(callType);
            event.entry.dialbackNumber = record.getOrDefault("number", "");
            event.entry.external = Boolean.parseBoolean(record.get("external"));
            String anonymous = record.getOrDefault("anonymous", "");
            event.entry.otherEndAnonymousType = anonymous.length() == 0 ? null
                    : AnonymousEndPointType.valueOf(anonymous);
            event.entry.callingPartyName = record.getOrDefault("name", "");
            event.entry.duration = Integer.parseInt(record.getOrDefault("duration", "0"));
        }
        return event;
    }

    // ---- voicemail

    private Object folders(User user) {
        AVMFolderSnapshotEvent event = new AVMFolderSnapshotEvent();
        for (String folder : m_pbx.m_folders) {
            AVMFolderSnapshotData data = new AVMFolderSnapshotData();
            data.folderName = folder;
            event.folderList.add(data);
        }
        batch(SNAPSHOT_DELAY_MS, event(user.ext(), event));
        return null;
    }

    private Object messages(User user) throws Exception {
        AVMSnapshotEvent event = new AVMSnapshotEvent();
        for (Map<String, String> message : user.m_messages.values()) {
            AVMSnapshotData data = new AVMSnapshotData();
            data.messageId = Long.parseLong(message.get("id"));
            data.folderName = message.get("folder");
            data.state = VoicemailStates.valueOf(message.get("state"));
            data.callingNumber = message.getOrDefault("from", "");
            data.callerName = message.getOrDefault("callerName", "");
            data.external = Boolean.parseBoolean(message.get("external"));
            data.timestamp = OneXPbx.time(message.get("time"));
            data.duration = Integer.parseInt(message.getOrDefault("duration", "0"));
            event.snapshotDataList.add(data);
        }
        batch(SNAPSHOT_DELAY_MS, event(user.ext(), event));
        return null;
    }

    /** Sets a message's state (deleted: removes it) or moves it to another folder. */
    private Object messageState(User user, long id, VoicemailStates state, String folder) throws Fault {
        Map<String, String> message = user.m_messages.get(id);
        if (message == null) {
            throw new Fault(404, "no message " + id + " in mailbox " + user.ext());
        }
        if (folder != null) {
            for (String name : m_pbx.m_folders) {
                if (name.equalsIgnoreCase(folder)) {
                    message.put("folder", name);
                    // the moved message keeps its state, which the event tells again
                    AVMMessageStateChangedEvent moved = new AVMMessageStateChangedEvent();
                    moved.messageId = id;
                    moved.newState = VoicemailStates.valueOf(message.get("state"));
                    batch(0, event(user.ext(), moved));
                    return null;
                }
            }
            throw new Fault(404, "no folder " + folder);
        }
        if (state == null) {
            throw new Fault(400, "no new state");
        }
        if (state == VoicemailStates.STATE_DELETED) {
            user.m_messages.remove(id);
        } else {
            message.put("state", state.name());
        }
        AVMMessageStateChangedEvent event = new AVMMessageStateChangedEvent();
        event.messageId = id;
        event.newState = state;
        batch(0, event(user.ext(), event));
        return null;
    }

    /** Connects the caller of a message being left to the pickup device. */
    private Object pickup(AVMPickupMessage pickup) throws Exception {
        User mailbox = user(device(pickup.targetDevice));
        Party taker = known(m_pbx.party(device(pickup.pickupDevice)));
        Map<String, String> leaving = m_pbx.m_leaving.remove(mailbox.ext());
        if (leaving == null) {
            throw new Fault(404, "no message being left for " + mailbox.ext());
        }
        AVMMessageLeaveInProgressEvent done = new AVMMessageLeaveInProgressEvent();
        done.targetDevice = deviceId(mailbox.ext());
        done.monitorCrossRefID = leaving.get("crossRef");
        done.callerName = leaving.get("callerName");
        done.callingDevice = deviceId(leaving.get("callingDevice"));
        done.external = Boolean.parseBoolean(leaving.get("external"));
        batch(0, event(mailbox.ext(), done));
        Party caller = m_pbx.partyOrNumber(leaving.get("callingDevice"));
        if (caller.m_name.length() == 0 && leaving.get("callerName") != null) {
            caller.m_name = leaving.get("callerName");
        }
        return connect(mailbox.ext(), caller, taker, "");
    }

    // ---- calls and conferences

    private Object proxyMakeCall(CommonProxyMakeCall proxy) throws Exception {
        User agent = user(proxy.agentDevice);
        if (!proxy.conference) {
            return connect(agent.ext(), m_pbx.party(proxy.callingNumber), m_pbx.party(proxy.calledNumber),
                    proxy.subject);
        }
        // the calling number names the conference (its number or its owner), the called number the new member
        Party named = m_pbx.party(proxy.callingNumber);
        User owner = named == null ? null : named.m_confOwner != null ? named.m_confOwner : named.m_user;
        if (owner == null || owner.get("confNum").length() == 0) {
            owner = agent;
        }
        Party conference = owner.get("confNum").length() == 0 ? null : m_pbx.party(owner.get("confNum"));
        return connect(agent.ext(), conference, m_pbx.party(proxy.calledNumber), proxy.subject);
    }

    /**
     * Places a call between two parties for the agent: FailedEvent to the agent when it can't be made, else
     * DeliveredEvent to the agent and EstablishedEvent to the users of the call; a conference party makes the
     * other one join that conference.
     */
    private Object connect(String agent, Party calling, Party called, String subject) throws Exception {
        EventCause cause = null;
        Party conferenceParty = calling != null && calling.m_confOwner != null ? calling : called;
        Conference conference = conferenceParty == null || conferenceParty.m_confOwner == null ? null
                : m_pbx.conference(conferenceParty.m_number);
        if (calling == null || called == null) {
            cause = EventCause.BAD_URI;
        } else if (isBusy(calling, agent) || isBusy(called, agent)) {
            cause = EventCause.BUSY;
        } else if (conference != null && conference.m_locked) {
            cause = EventCause.BLOCKED;
        }
        if (cause != null) {
            FailedEvent failed = new FailedEvent();
            failed.cause = cause;
            batch(0, event(agent, failed));
            return null;
        }
        Call call = new Call();
        call.m_id = m_pbx.newId();
        call.m_agent = agent;
        call.m_calling = calling;
        call.m_called = called;
        call.m_subject = subject == null ? "" : subject;
        m_pbx.m_calls.put(call.m_id, call);
        if (conferenceParty.m_confOwner != null) {
            if (conference == null) {
                conference = new Conference();
                conference.m_id = m_pbx.newId();
                conference.m_number = conferenceParty.m_number;
                conference.m_name = conferenceParty.m_confOwner.get("confName");
                m_pbx.m_conferences.put(conference.m_id, conference);
            }
            Party member = conferenceParty == calling ? called : calling;
            conference.m_members.put(call.m_id, participant(call.m_id, member));
            call.m_conference = conference;
        }
        // Delivered and Established events go out in the same batch, so every call placed here
        // counts as answered at once and nothing rings; under CSTA a device's Established event
        // waits until the called party answers, and a call that is never answered gets none.
        DeliveredEvent delivered = new DeliveredEvent();
        delivered.connection = connection(call.m_id);
        delivered.callingDevice = extDevice(calling.m_number);
        delivered.cause = EventCause.REMAINS_IN_QUEUE;
        delivered.extensions = callExtensions(call);
        batch(0, event(agent, delivered));
        batch(0, established(call).toArray(new Event[0]));
        if (conference != null) {
            batch(0, event("conference", conferenced(conference, new ArrayList<String>())));
        }
        return null;
    }

    private static boolean isBusy(Party party, String agent) {
        return party.m_user != null && !party.m_number.equals(agent) && party.m_user.is("dnd");
    }

    /** The users' devices a call's events go to: its calling and called users, and the agent that placed it. */
    private List<String> devices(Call call) {
        List<String> devices = new ArrayList<String>();
        for (Party party : new Party[] { call.m_calling, call.m_called }) {
            if (party.m_user != null && !devices.contains(party.m_number)) {
                devices.add(party.m_number);
            }
        }
        if (call.m_agent != null && m_pbx.user(call.m_agent) != null && !devices.contains(call.m_agent)) {
            devices.add(call.m_agent);
        }
        return devices;
    }

    private List<Event> established(Call call) {
        EstablishedEvent established = new EstablishedEvent();
        established.establishedConnection = connection(call.m_id);
        established.callingDevice = extDevice(call.m_calling.m_number);
        established.calledDevice = extDevice(call.m_called.m_number);
        established.subjectOfCall = call.m_subject;
        established.extensions = callExtensions(call);
        List<Event> events = new ArrayList<Event>();
        for (String device : devices(call)) {
            events.add(event(device, established));
        }
        return events;
    }

    /** Ends a call: recording stopped, ConnectionClearedEvent and a call log entry for its users. */
    private void endCall(Call call) throws Exception {
        m_pbx.m_calls.remove(call.m_id);
        List<Event> events = new ArrayList<Event>();
        if (call.m_recordedBy != null) {
            events.add(event(call.m_recordedBy, recording(call, false)));
        }
        ConnectionClearedEvent cleared = new ConnectionClearedEvent();
        cleared.droppedConnection = connection(call.m_id);
        cleared.extensions = callExtensions(call);
        for (String device : devices(call)) {
            events.add(event(device, cleared));
        }
        long duration = (System.currentTimeMillis() - call.m_start) / 1000;
        for (Party party : new Party[] { call.m_calling, call.m_called }) {
            if (party.m_user != null) {
                Party other = party == call.m_calling ? call.m_called : call.m_calling;
                Map<String, String> entry = new LinkedHashMap<String, String>();
                entry.put("id", String.valueOf(OneXPbx.nextKey(party.m_user.m_callLog)));
                entry.put("type", party == call.m_calling ? "OUTGOING" : "INCOMING");
                entry.put("number", other.m_number);
                entry.put("name", other.m_name);
                entry.put("external", String.valueOf(other.m_external));
                entry.put("time", Instant.ofEpochMilli(call.m_start).truncatedTo(ChronoUnit.SECONDS).toString());
                entry.put("duration", String.valueOf(duration));
                party.m_user.m_callLog.put(Long.valueOf(entry.get("id")), entry);
                events.add(event(party.m_number, callLogEvent(CallLogEventType.ADDED, entry)));
            }
        }
        batch(0, events.toArray(new Event[0]));
        if (call.m_conference != null) {
            leave(call.m_conference, call.m_id);
        }
    }

    /** A member leaves a conference; an ad-hoc conference ends below two members, a meet-me one when empty. */
    private void leave(Conference conference, String memberId) {
        List<String> gone = new ArrayList<String>();
        if (conference.m_members.remove(memberId) != null) {
            gone.add(memberId);
        }
        if (conference.m_number == null && conference.m_members.size() < 2) {
            gone.addAll(conference.m_members.keySet());
            conference.m_members.clear();
        }
        for (String id : gone) {
            Call call = m_pbx.m_calls.get(id);
            if (call != null) {
                call.m_conference = null;
            }
        }
        if (conference.m_members.isEmpty()) {
            m_pbx.m_conferences.remove(conference.m_id);
        }
        batch(0, event("conference", conferenced(conference, gone)));
    }

    private Object conferenceCall(Call active, Call held) throws Fault {
        Party controller = null;
        for (Party party : new Party[] { active.m_calling, active.m_called }) {
            if (party.m_user != null && active != held && (party.m_number.equals(held.m_calling.m_number)
                    || party.m_number.equals(held.m_called.m_number))) {
                controller = party;
            }
        }
        if (controller == null) {
            throw new Fault(400, "calls " + active.m_id + " and " + held.m_id + " have no user in common");
        }
        Conference conference = active.m_conference != null ? active.m_conference : held.m_conference;
        if (conference == null) {
            conference = new Conference();
            conference.m_id = m_pbx.newId();
            conference.m_name = "adhoc" + conference.m_id;
            m_pbx.m_conferences.put(conference.m_id, conference);
            String id = m_pbx.newId();
            conference.m_members.put(id, participant(id, controller));
        }
        // Both calls stay in the call table under their own ids, each as one member of the
        // conference, and later requests still find them by those ids; a CSTA Conference Call
        // instead merges the held and the active call into a single call.
        for (Call call : new Call[] { active, held }) {
            if (call.m_conference == null) {
                Party other = call.m_calling.m_number.equals(controller.m_number) ? call.m_called : call.m_calling;
                conference.m_members.put(call.m_id, participant(call.m_id, other));
                call.m_conference = conference;
            }
        }
        batch(0, event("conference", conferenced(conference, new ArrayList<String>())));
        return null;
    }

    private Object clearConnection(CommonClearConnection clear) throws Exception {
        if (clear.participantId == null) {
            endCall(call(clear.callId));
            return null;
        }
        Conference conference = m_pbx.m_conferences.get(clear.callId);
        if (conference == null || !conference.m_members.containsKey(clear.participantId)) {
            throw new Fault(404, "no member " + clear.participantId + " in conference " + clear.callId);
        }
        Call leg = m_pbx.m_calls.get(clear.participantId);
        if (leg != null) {
            endCall(leg);
        } else {
            leave(conference, clear.participantId);
        }
        return null;
    }

    /** Starts (recorder given) or stops recording a call. */
    private Object record(Call call, User recorder) throws Fault {
        if (recorder != null) {
            if (!recorder.is("recording")) {
                throw new Fault(503, recorder.ext() + " may not record calls");
            }
            if (call.m_recordedBy != null) {
                throw new Fault(409, "call " + call.m_id + " is being recorded");
            }
            call.m_recordedBy = recorder.ext();
            batch(0, event(recorder.ext(), recording(call, true)));
        } else {
            if (call.m_recordedBy == null) {
                throw new Fault(409, "call " + call.m_id + " is not being recorded");
            }
            batch(0, event(call.m_recordedBy, recording(call, false)));
            call.m_recordedBy = null;
        }
        return null;
    }

    private static Object recording(Call call, boolean started) {
        if (started) {
            ARSRecordCallStartedEvent event = new ARSRecordCallStartedEvent();
            event.recordedConnection = connection(call.m_id);
            event.isManuallyRecorded = true;
            return event;
        }
        ARSRecordCallStoppedEvent event = new ARSRecordCallStoppedEvent();
        event.recordedConnection = connection(call.m_id);
        return event;
    }

    private Object moveCall(Call call, User user) throws Fault {
        // Only checks that the user is one of the call's devices: the call's parties stay as they
        // are and no event goes out, so nothing is moved, unlike the portal, whose move-call
        // request moves the call.
        if (!devices(call).contains(user.ext())) {
            throw new Fault(403, user.ext() + " is not in call " + call.m_id);
        }
        return null;
    }

    /** The call's user (the called one first) hands its side to the destination. */
    private Object transfer(Call call, Party destination) throws Fault {
        Party mover = call.m_called.m_user != null ? call.m_called
                : call.m_calling.m_user != null ? call.m_calling : null;
        if (mover == null || destination.m_confOwner != null) {
            throw new Fault(400, "call " + call.m_id + " can't be transferred to " + destination.m_number);
        }
        if (isBusy(destination, null)) {
            throw new Fault(409, destination.m_number + " is busy");
        }
        ConnectionClearedEvent cleared = new ConnectionClearedEvent();
        cleared.droppedConnection = connection(call.m_id);
        cleared.extensions = callExtensions(call);
        batch(0, event(mover.m_number, cleared));
        if (mover == call.m_called) {
            call.m_called = destination;
        } else {
            call.m_calling = destination;
        }
        if (mover.m_number.equals(call.m_agent)) {
            call.m_agent = null;
        }
        batch(0, established(call).toArray(new Event[0]));
        return null;
    }

    private Object lock(SetLockRequest lock) throws Fault {
        Conference conference = lock.confUniqueId != null ? m_pbx.m_conferences.get(lock.confUniqueId)
                : m_pbx.conference(device(lock.device));
        if (conference == null) {
            throw new Fault(404, "no conference in progress");
        }
        conference.m_locked = lock.isConfLocked;
        ConferenceLockedEvent event = new ConferenceLockedEvent();
        event.confUniqueId = conference.m_id;
        event.isConfLocked = lock.isConfLocked;
        event.eventCause = EventCause.NORMAL;
        batch(0, event("conference", event));
        return null;
    }

    /** SetMicrophoneMute (private data string = call id) or CommonMuteCall (conference member). */
    private Object mute(Object request) throws Fault {
        MicrophoneMuteEvent event = new MicrophoneMuteEvent();
        String device = "conference";
        if (request instanceof CommonMuteCall) {
            CommonMuteCall mute = (CommonMuteCall) request;
            Conference conference = m_pbx.m_conferences.get(mute.conferenceCallId);
            if (conference == null || !conference.m_members.containsKey(mute.participantId)) {
                throw new Fault(404, "no member " + mute.participantId + " in conference " + mute.conferenceCallId);
            }
            event.auditoryApparatus = conference.m_id;
            event.invokingDevice = extDevice(mute.participantId);
            event.microphoneMuteOn = mute.mute;
        } else if (request instanceof SetMicrophoneMute) {
            SetMicrophoneMute mute = (SetMicrophoneMute) request;
            if (mute.extensions == null || mute.extensions.privateData == null
                    || mute.extensions.privateData.string == null) {
                throw new Fault(400, "no call id");
            }
            Call call = call(new String(mute.extensions.privateData.string, StandardCharsets.UTF_8));
            List<String> devices = devices(call);
            if (call.m_conference != null) {
                event.auditoryApparatus = call.m_conference.m_id;
                event.invokingDevice = extDevice(call.m_id);
            } else {
                device = devices.isEmpty() ? call.m_calling.m_number : devices.get(0);
                event.auditoryApparatus = "";
                event.invokingDevice = extDevice(device);
            }
            event.microphoneMuteOn = mute.microphoneMuteOn;
        } else {
            throw new Fault(400, "not a mute request");
        }
        batch(0, event(device, event));
        return null;
    }

    // ---- what happens on the PBX outside the bot

    private Object pbxEvents(String body) throws Exception {
        Object document = payload(body, Object.class);
        List<Object> items = document instanceof Events ? ((Events) document).any : Arrays.asList(document);
        List<Event> events = new ArrayList<Event>();
        for (Object item : items) {
            if (!(item instanceof Event) || ((Event) item).any == null) {
                throw new Fault(400, "not an Event: " + item);
            }
            apply((Event) item);
            events.add((Event) item);
        }
        batch(0, events.toArray(new Event[0]));
        return events.size() + " event(s) for " + m_subscriptions.size() + " subscriber(s)\n";
    }

    /** Keeps the PBX in step with an event that happened outside the bot. */
    private void apply(Event event) throws Exception {
        Object any = event.any;
        User user = m_pbx.user(event.device);
        if (any instanceof EstablishedEvent) {
            EstablishedEvent established = (EstablishedEvent) any;
            if (!m_pbx.m_calls.containsKey(established.establishedConnection.callID)) {
                Call call = new Call();
                call.m_id = established.establishedConnection.callID;
                call.m_calling = m_pbx.partyOrNumber(established.callingDevice.deviceIdentifier.value);
                call.m_called = m_pbx.partyOrNumber(established.calledDevice.deviceIdentifier.value);
                call.m_subject = established.subjectOfCall;
                m_pbx.m_calls.put(call.m_id, call);
            }
        } else if (any instanceof ConnectionClearedEvent) {
            Call call = m_pbx.m_calls.remove(((ConnectionClearedEvent) any).droppedConnection.callID);
            if (call != null && call.m_conference != null) {
                call.m_conference.m_members.remove(call.m_id);
            }
        } else if (any instanceof DoNotDisturbEvent && user != null) {
            user.m_attrs.put("dnd", String.valueOf(((DoNotDisturbEvent) any).doNotDisturbOn));
        } else if (any instanceof AVMMessageLeaveInProgressEvent) {
            AVMMessageLeaveInProgressEvent leaving = (AVMMessageLeaveInProgressEvent) any;
            if (leaving.messageLeaveInProgress) {
                Map<String, String> session = new LinkedHashMap<String, String>();
                session.put("crossRef", leaving.monitorCrossRefID);
                session.put("callerName", leaving.callerName);
                session.put("callingDevice", leaving.callingDevice == null ? "" : leaving.callingDevice.value);
                session.put("external", String.valueOf(leaving.external));
                m_pbx.m_leaving.put(device(leaving.targetDevice), session);
            } else {
                m_pbx.m_leaving.remove(device(leaving.targetDevice));
            }
        } else if (any instanceof AVMNewMessageEvent) {
            AVMNewMessageEvent message = (AVMNewMessageEvent) any;
            User mailbox = m_pbx.user(device(message.device));
            if (mailbox != null) {
                Map<String, String> record = new LinkedHashMap<String, String>();
                record.put("id", String.valueOf(message.messageId));
                record.put("folder", m_pbx.m_folders.get(0));
                record.put("state", (message.state == null ? VoicemailStates.STATE_NEW : message.state).name());
                record.put("external", "true");
                mailbox.m_messages.putIfAbsent(message.messageId, record);
            }
        } else if (any instanceof IPOConfigDataChangedEvent && user != null) {
            for (IPOConfigDataChangeEntry entry : ((IPOConfigDataChangedEvent) any).dataChangeEntries) {
                String name = entry.ipoConfigurationDataType == null ? null
                        : CONFIG_NAMES.get(entry.ipoConfigurationDataType);
                if (name != null && entry.dataChangeType != DataChangeType.DATA_DELETED) {
                    user.m_attrs.put(name, entry.value);
                }
            }
        } else if (any instanceof CallLogEvent && user != null) {
            CallLogEvent log = (CallLogEvent) any;
            if (log.type == CallLogEventType.DELETED) {
                user.m_callLog.remove(log.entry.id);
            } else {
                Map<String, String> record = new LinkedHashMap<String, String>();
                record.put("id", String.valueOf(log.entry.id));
                record.put("type", log.entry.callType == null ? "INCOMING" : log.entry.callType.name());
                record.put("number", log.entry.dialbackNumber);
                record.put("name", log.entry.callingPartyName);
                record.put("external", String.valueOf(log.entry.external));
                if (log.entry.otherEndAnonymousType != null) {
                    record.put("anonymous", log.entry.otherEndAnonymousType.name());
                }
                record.put("time", log.entry.callTimestamp == null ? "" : log.entry.callTimestamp.toXMLFormat());
                record.put("calls", String.valueOf(log.entry.numberOfCalls));
                record.put("duration", String.valueOf(log.entry.duration));
                user.m_callLog.put(log.entry.id, record);
            }
        }
    }

    private static final Map<IPOConfigurationDataType, String> CONFIG_NAMES = Map.of(
            IPOConfigurationDataType.USER_MOBILE_TWINNING_ENABLED, "twinningEnabled",
            IPOConfigurationDataType.USER_MOBILE_TWINNING_NUMBER, "twinningNumber",
            IPOConfigurationDataType.USER_MOBILITY_FEATURES_ENABLED, "mobility",
            IPOConfigurationDataType.USER_HOME_NUMBER, "home",
            IPOConfigurationDataType.USER_MOBILE_NUMBER, "cell");

    /** The device's calls as EstablishedEvents in the reply, so the bot knows them when its request returns. */
    private Object snapshot(User user) {
        Events events = new Events();
        for (Call call : m_pbx.callsOf(user.ext())) {
            for (Event event : established(call)) {
                if (event.device.equals(user.ext())) {
                    events.any.add(event);
                }
            }
        }
        return events;
    }

    // ---- event delivery

    private void batch(long delay, Event... events) {
        if (events.length > 0) {
            Batch batch = new Batch();
            batch.m_delay = delay;
            batch.m_events.addAll(Arrays.asList(events));
            m_pending.add(batch);
        }
    }

    private void deliver(Batch batch, Map<String, Set<EventType>> subscribers) {
        for (Map.Entry<String, Set<EventType>> subscriber : subscribers.entrySet()) {
            Events events = new Events();
            for (Event event : batch.m_events) {
                if (subscriber.getValue().contains(category(event.any))) {
                    events.any.add(event);
                }
            }
            if (events.any.isEmpty()) {
                continue;
            }
            try {
                byte[] xml = CommonXmlPayloadConverter.getCstaXmlPayload(events).getBytes(StandardCharsets.UTF_8);
                HttpURLConnection conn = (HttpURLConnection) new URL(subscriber.getKey()).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(xml);
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    System.err.println("one-X stand-in: " + subscriber.getKey() + " answered "
                            + conn.getResponseCode());
                }
                conn.disconnect();
            } catch (Exception e) {
                System.err.println("one-X stand-in: posting events to " + subscriber.getKey() + " failed: " + e);
            }
        }
    }

    /** The subscription event type an event belongs to. */
    private static EventType category(Object event) {
        String name = event.getClass().getSimpleName();
        if (name.startsWith("ARS")) {
            return EventType.RECORDING_SERVICES_EVENTS;
        }
        if (name.startsWith("AVM")) {
            return EventType.VOICEMAIL_SERVICES_EVENTS;
        }
        switch (name) {
        case "MicrophoneMuteEvent":
            return EventType.PHYSICAL_DEVICE_FEATURES_EVENTS;
        case "DoNotDisturbEvent":
            return EventType.LOGICAL_DEVICE_FEATURES_EVENTS;
        case "DirectoryEvent":
            return EventType.DIRECTORY_EVENTS;
        case "CallLogEvent":
            return EventType.CALL_LOG_EVENTS;
        case "IPOConfigDataChangedEvent":
            return EventType.IPO_CONFIG_CHANGE_EVENTS;
        case "ConferenceLockedEvent":
        case "ConferenceActiveSpeakerEvent":
            return EventType.CALL_ASSOCIATED_FEATURES_EVENTS;
        case "BackInServiceEvent":
        case "OutOfServiceEvent":
        case "SystemStatus":
        case "HAConfigurationChangeEvent":
            return EventType.DEVICE_MAINTENANCE_EVENTS;
        default:
            return EventType.CALL_CONTROL_FEATURES_EVENTS;
        }
    }

    // ---- building blocks

    private static Event event(String device, Object any) {
        Event event = new Event();
        event.device = device;
        event.any = any;
        return event;
    }

    private static ConnectionID connection(String callId) {
        ConnectionID connection = new ConnectionID();
        connection.callID = callId;
        return connection;
    }

    private static DeviceID deviceId(String number) {
        DeviceID device = new DeviceID();
        device.value = number;
        return device;
    }

    private static ExtendedDeviceID extDevice(String number) {
        ExtendedDeviceID device = new ExtendedDeviceID();
        device.deviceIdentifier = deviceId(number);
        return device;
    }

    /** Private data of a call event: AdditionalCallInfo first, the conference flag at ISCONFERENCECALL. */
    private static CSTACommonArguments callExtensions(Call call) {
        AdditionalCallInfo info = new AdditionalCallInfo();
        info.callingPartyInfo = partyInfo(call.m_calling);
        info.calledPartyInfo = partyInfo(call.m_called);
        CSTAPrivateData data = new CSTAPrivateData();
        data.privateContent = new CSTAPrivateData.Private();
        for (int i = 0; i < AdditionalService.ISCONFERENCECALL.intValue(); i++) {
            data.privateContent.any.add(new AdditionalInfo());
        }
        ((AdditionalInfo) data.privateContent.any.get(0)).any = info;
        ((AdditionalInfo) data.privateContent.any.get(AdditionalService.ISCONFERENCECALL.intValue() - 1)).booleanFlag =
                call.m_conference != null;
        CSTACommonArguments args = new CSTACommonArguments();
        args.privateData = data;
        return args;
    }

    private static PartyInfo partyInfo(Party party) {
        PartyInfo info = new PartyInfo();
        info.number = party.m_number;
        info.callerName = party.m_name;
        return info;
    }

    private static ConferenceParticipantInfo participant(String id, Party party) {
        ConferenceParticipantInfo info = new ConferenceParticipantInfo();
        info.participantId = id;
        info.participantFullName = party.m_name;
        info.participantName = party.m_user != null ? party.m_user.get("name") : party.m_name;
        info.participantNumber = party.m_number;
        info.isExternal = party.m_external;
        return info;
    }

    /** ConferencedEvent: the members now in the conference, and the ones that have just left it. */
    private static ConferencedEvent conferenced(Conference conference, List<String> gone) {
        ConferencedEvent event = new ConferencedEvent();
        event.correlatorData = new CorrelatorData();
        event.correlatorData.string = conference.m_id.getBytes(StandardCharsets.UTF_8);
        event.userData = new UserData();
        event.userData.string = (CONF_PREFIX + conference.m_name).getBytes(StandardCharsets.UTF_8);
        AdditionalConferenceInfo info = new AdditionalConferenceInfo();
        info.participants.addAll(conference.m_members.values());
        AdditionalInfo item = new AdditionalInfo();
        item.any = info;
        CSTAPrivateData data = new CSTAPrivateData();
        data.string = "true".getBytes(StandardCharsets.UTF_8);
        data.privateContent = new CSTAPrivateData.Private();
        data.privateContent.any.add(item);
        event.extensions = new CSTACommonArguments();
        event.extensions.privateData = data;
        event.conferenceConnections = new ConnectionList();
        for (String id : conference.m_members.keySet()) {
            event.conferenceConnections.connectionListItem.add(
                    connectionItem(id, FlowDirectionEnum.TRANSMIT_AND_RECEIVE));
        }
        for (String id : gone) {
            event.conferenceConnections.connectionListItem.add(connectionItem(id, FlowDirectionEnum.NONE));
        }
        return event;
    }

    private static ConnectionListItem connectionItem(String id, FlowDirectionEnum flow) {
        ConnectionListItem item = new ConnectionListItem();
        item.newConnection = connection(id);
        item.resultingConnectionInfo = new ConnectionInformation();
        item.resultingConnectionInfo.flowDirection = flow;
        return item;
    }

    // ---- request reading

    private static <T> T payload(String body, Class<T> type) throws Fault {
        Object object;
        try {
            object = CommonXmlPayloadConverter.getRequestObjectPayload(null, body);
        } catch (Exception e) {
            throw new Fault(400, "unreadable body: " + e);
        }
        if (!type.isInstance(object)) {
            throw new Fault(400, "expected " + type.getSimpleName());
        }
        return type.cast(object);
    }

    private static String device(DeviceID device) throws Fault {
        if (device == null || device.value == null) {
            throw new Fault(400, "no device");
        }
        return device.value;
    }

    private static String decode64(String text) throws Fault {
        try {
            return new String(Base64.getDecoder().decode(text == null ? "" : text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fault(400, "not base64: " + text);
        }
    }

    private User user(String number) throws Fault {
        User user = m_pbx.user(number);
        if (user == null) {
            throw new Fault(404, "no user " + number);
        }
        return user;
    }

    private User userByName(String name) throws Fault {
        User user = m_pbx.userByName(name);
        if (user == null) {
            throw new Fault(404, "no user " + name);
        }
        return user;
    }

    private Call call(ConnectionID connection) throws Fault {
        return call(connection == null ? null : connection.callID);
    }

    private Call call(String id) throws Fault {
        Call call = id == null ? null : m_pbx.m_calls.get(id);
        if (call == null) {
            throw new Fault(404, "no call " + id);
        }
        return call;
    }

    private static Party known(Party party) throws Fault {
        if (party == null) {
            throw new Fault(404, "number reaches nobody");
        }
        return party;
    }
}

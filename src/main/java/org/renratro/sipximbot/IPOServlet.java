/*
 * Connects a CSTA-over-HTTP telephony server to the IM bot. It logs in and subscribes to events at
 * getOneXUrl(), receives those events as XML posted to this servlet, and turns them into
 * notifications sent through IMBot and call-state updates posted to the presence service at
 * getOpenfireUrl(). Incoming XML goes doIt → parseCSTA → processEvent, which hands each event type
 * to a handle method under one of two locks. Outgoing requests are CSTA objects serialized by
 * CommonXmlPayloadConverter and sent by sendToOnex, whose response body goes back through
 * parseCSTA; that is how the login stores m_clientSessionId. Make-call and voicemail queries park
 * a response object in a static map that the matching event handler later fills, and conference
 * state lives in two static maps between conference name and conference call id.
 */
package org.renratro.sipximbot;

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
import com.avaya.common.csta.BackInServiceEvent;
import com.avaya.common.csta.CSTACommonArguments;
import com.avaya.common.csta.CSTAPrivateData;
import com.avaya.common.csta.CallInformationEvent;
import com.avaya.common.csta.CallLogEntry;
import com.avaya.common.csta.CallLogEvent;
import com.avaya.common.csta.CallLogEventType;
import com.avaya.common.csta.CallType;
import com.avaya.common.csta.ConferenceCall;
import com.avaya.common.csta.ConferencedEvent;
import com.avaya.common.csta.ConnectionClearedEvent;
import com.avaya.common.csta.ConnectionListItem;
import com.avaya.common.csta.DeleteCallLogEntryList;
import com.avaya.common.csta.DeliveredEvent;
import com.avaya.common.csta.DeviceID;
import com.avaya.common.csta.DoNotDisturbEvent;
import com.avaya.common.csta.EstablishedEvent;
import com.avaya.common.csta.EventCause;
import com.avaya.common.csta.FailedEvent;
import com.avaya.common.csta.FlowDirectionEnum;
import com.avaya.common.csta.GetDoNotDisturb;
import com.avaya.common.csta.HeldEvent;
import com.avaya.common.csta.MicrophoneMuteEvent;
import com.avaya.common.csta.OneXClientModeEnum;
import com.avaya.common.csta.OutOfServiceEvent;
import com.avaya.common.csta.RetrievedEvent;
import com.avaya.common.csta.SetDoNotDisturb;
import com.avaya.common.csta.SetMicrophoneMute;
import com.avaya.common.csta.SingleStepTransferCall;
import com.avaya.common.csta.SnapshotDevice;
import com.avaya.common.csta.SystemStatus;
import com.avaya.common.csta.SystemStatusValue;
import com.avaya.common.csta.TypeOfNumberEnum;
import com.avaya.common.csta.VoicemailStates;
import com.avaya.common.csta.extended.ConnectionID;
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
import com.avaya.common.openapi.ContactType;
import com.avaya.common.openapi.DirectoryContact;
import com.avaya.common.openapi.DirectoryContactGroup;
import com.avaya.common.openapi.DirectoryEvent;
import com.avaya.common.openapi.DirectorySearchResponse;
import com.avaya.common.openapi.Event;
import com.avaya.common.openapi.EventType;
import com.avaya.common.openapi.Events;
import com.avaya.common.openapi.HAConfig;
import com.avaya.common.openapi.HAConfigurationChangeEvent;
import com.avaya.common.openapi.HttpMethod;
import com.avaya.common.openapi.PersonalDirectoryContact;
import com.avaya.common.openapi.SecuritySettings;
import com.avaya.common.openapi.Subscription;
import com.avaya.common.openapi.UserLoginRequest;
import com.avaya.common.openapi.UserLoginResponse;
import com.avaya.common.openapi.UserPasswordAuthenticateResponse;
import com.avaya.common.openapi.UserPasswordChangeResponse;
import com.avaya.common.util.CommonXmlPayloadConverter;
import com.avaya.common.util.openapi.OpenApiRequest;
import com.avaya.common.util.openapi.OpenApiResponse;
import com.avaya.common.wstransfer.extensions.MoveCall;
import com.avaya.common.wstransfer.extensions.conferencing.ConferenceActiveSpeakerEvent;
import com.avaya.common.wstransfer.extensions.conferencing.ConferenceLockedEvent;
import com.avaya.common.wstransfer.extensions.conferencing.SetLockRequest;
import com.avaya.common.wstransfer.extensions.dal.DataChangeType;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangeEntry;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigDataChangedEvent;
import com.avaya.common.wstransfer.extensions.dal.IPOConfigurationDataType;
import com.avaya.common.wstransfer.extensions.dal.UserConfigSettings;
import com.avaya.common.wstransfer.extensions.dal.userconfigurationdata.SCSUserData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.jivesoftware.smack.util.StringUtils;
import org.renratro.commons.freeswitch.ConferenceMember;
import org.renratro.commons.paucparser.messages.AddPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.AddToAdhocConference;
import org.renratro.commons.paucparser.messages.ClearCallLogs;
import org.renratro.commons.paucparser.messages.DeletePersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.ModifyPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.NotifyCallDisconnected;
import org.renratro.commons.paucparser.messages.NotifyCallEstablished;
import org.renratro.commons.paucparser.messages.NotifyCallFacilityNumbersChanged;
import org.renratro.commons.paucparser.messages.NotifyCallLogsChanged;
import org.renratro.commons.paucparser.messages.NotifyCallRecordingStarted;
import org.renratro.commons.paucparser.messages.NotifyCallRecordingStopped;
import org.renratro.commons.paucparser.messages.NotifyDNDStateChanged;
import org.renratro.commons.paucparser.messages.NotifyServerAddressesChanged;
import org.renratro.commons.paucparser.messages.NotifySystemStateChanged;
import org.renratro.commons.paucparser.messages.NotifyTwinningAllowedChanged;
import org.renratro.commons.paucparser.messages.NotifyTwinningChanged;
import org.renratro.commons.paucparser.messages.complextypes.CallDirection;
import org.renratro.commons.paucparser.messages.complextypes.CallLogChangeType;
import org.renratro.commons.paucparser.messages.complextypes.CallRecord;
import org.renratro.commons.paucparser.messages.complextypes.CallTermination;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.userdb.User;
import org.renratro.csta.Calls;
import org.renratro.csta.MakeCallResponse;
import org.renratro.csta.VMFoldersResponse;
import org.renratro.csta.VmMessagesResponse;
import org.renratro.sipximbot.directory.DirectoryManager;
import org.renratro.sipximbot.directory.PersonalDirectoryManager;

/**
 * Every field is static, so all servlet instances and all static callers share one session id, one
 * set of pending-response maps and one conference mapping.
 */
public class IPOServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Cached on first use by getOneXUrl; while the configuration returns null, each call asks the
     * configuration again.
     */
    private static String s_onexURL = null;
    private static String s_openfireURL = null;
    /**
     * Set from a UserLoginResponse in parseCSTA. Null means no session, and IPOConnect logs in
     * again while it stays null.
     */
    private static String m_clientSessionId = null;
    /**
     * Pending make-call results, keyed by the part of the agent's identity before '@'.
     * CSTAMakeCall adds an entry, and handleDeliveredEvent or handleFailedEvent removes it by the
     * event's device and fills it.
     */
    private static Map<String, MakeCallResponse> m_makeCallResponses = Collections
            .synchronizedMap(new HashMap<String, MakeCallResponse>());
    /**
     * Pending folder queries keyed by user name: queryFolderNames adds an entry and
     * handleVMFoldersEvent removes and fills it.
     */
    private static Map<String, VMFoldersResponse> m_getFoldersResponses = Collections
            .synchronizedMap(new HashMap<String, VMFoldersResponse>());
    /**
     * Pending message-list queries keyed by user name: queryVmMessages adds an entry and
     * handleVmMessagesEvent removes and fills it.
     */
    private static Map<String, VmMessagesResponse> m_getMessagesResponses = Collections
            .synchronizedMap(new HashMap<String, VmMessagesResponse>());

    /**
     * Conference name to conference call id. Every put or remove here is paired with the mirror
     * operation on the reverse map, so the two stay in step.
     */
    private static Map<String, String> m_confConfNameToConfCallId = Collections
            .synchronizedMap(new HashMap<String, String>());
    /**
     * Conference call id to conference name, the lookup used by the lock, speaker, mute and Xml
     * handlers, which receive only an id.
     */
    private static Map<String, String> m_confCallIdToConfConfName = Collections
            .synchronizedMap(new HashMap<String, String>());

    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    /**
     * Serializes connection-cleared, established and call-information events among themselves;
     * every other event type is handled under the class lock instead.
     */
    private static Object m_callEventsSynchronizer = new Object();

    /**
     * Every outgoing request URL starts with this value, so a null here makes IPOConnect skip
     * login and report success.
     */
    private static String getOneXUrl() {
        if (s_onexURL == null) {
            s_onexURL = ImbotConfiguration.get().getOneXURL();
        }
        return s_onexURL;
    }

    /**
     * The string is built even when host or port is null, so after the first call this never
     * returns null.
     */
    private static String getOpenfireUrl() {
        if (s_openfireURL == null) {
            ImbotConfiguration config = ImbotConfiguration.get();
            s_openfireURL = "http://" + config.getOpenfireHost() + ":"
                    + config.getOpenfireXmlRpcPort();
        }
        return s_openfireURL;
    }

    /**
     * PUT, GET and POST all reach doIt, which answers anything but POST with 400 once the address
     * check passes.
     */
    public void doPut(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doIt(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doIt(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doIt(request, response);
    }

    /**
     * Handles every request: a click-to-dial path starts a call, and any other POST body is parsed
     * as CSTA XML pushed by the event subscription. The CSTA path writes nothing to the response,
     * so the container's default status goes back.
     */
    public void doIt(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String method = request.getMethod().toUpperCase();
        // Only callers whose remote address equals the server's local address are served; anyone
        // else gets 403 and the body is never read.
        if (!request.getLocalAddr().equals(request.getRemoteAddr())) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            LOG.info("forbidden request from " + request.getRemoteAddr());
            return;
        }

        // The address check runs first, so a foreign GET gets 403 rather than 400.
        if (!method.equals("POST")) {
            // supply all of our CSTA messages via POST
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // A request with no path info always goes straight to CSTA parsing.
        String pathInfo = request.getPathInfo();
        if (pathInfo != null) {
            // A path such as /call/101/102 splits into "", "call", "101", "102", hence length 4
            // with the verb at index 1. The request must also carry no content type, or it is
            // treated as a CSTA body.
            String subDirs[] = pathInfo.split("/");
            if (subDirs.length == 4
                    && (subDirs[1].equals("call") || subDirs[1].equals("conf"))
                    && request.getContentType() == null) {
                doCall(request, response);
                return;
            }
        }
        // Event callbacks and every other POST end up here, and the object parseCSTA returns is
        // ignored.
        parseCSTA(request.getInputStream());
    }

    /**
     * Places a call for /call/from/to or /conf/from/to and maps the resulting EventCause to an
     * HTTP status. NORMAL leaves the default status, BAD_URI gives 404, BUSY 409, BLOCKED 403, and
     * any other cause 500.
     */
    private void doCall(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        String pathInfo = request.getPathInfo();
        String subDirs[] = pathInfo.split("/");
        // Only "call" and "conf" reach here, so anything that is not "conf" is an ordinary call.
        boolean isConference = subDirs[1].equals("conf");
        String from = subDirs[2];
        String to = subDirs[3];
        FullUsers fullUsers = FullUsers.update();
        FullUser user;
        // For a conference the user is looked up by the last path part, otherwise by the first
        // one.
        if (isConference) {
            user = fullUsers.isValidUser(to);
        } else {
            user = fullUsers.isValidUser(from);
        }
        // An unknown user gets 404 before any request is sent to the server.
        if (user == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The user's own identity is passed as the calling number; for a conference CSTAMakeCall
        // swaps it with the called number before using it.
        EventCause cause = CSTAMakeCall(user, user.getIdentity(), to,
                isConference, false, null, null, null);
        switch (cause) {
        case BAD_URI:
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            break;
        case NORMAL:
            break;
        case BUSY:
            response.sendError(HttpServletResponse.SC_CONFLICT);
            break;
        case BLOCKED:
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            break;
        default:
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            break;
        }
    }

    public static String getClientSessionId() {
        return m_clientSessionId;
    }

    /**
     * Forces the next IPOConnect to log in and subscribe again.
     */
    public static void invalidateClientSessionId() {
        m_clientSessionId = null;
    }

    /**
     * Records a call start or end in the user's IMUser call list, sends a call established or call
     * disconnected notification, then posts BUSY or IDLE to the presence service. A repeated start
     * for a call that already exists with the same ends, or an end for a call not in the list,
     * returns early, so repeated events produce no second notification. When the user or IMUser is
     * not found, neither early return applies: the notification is still sent with the looked-up
     * user value, and the presence state follows callEstablished.
     */
    private static void processEndPoint(String phoneNum, String callId,
            String nearEnd, String farEnd, String farEndName, String subject,
            boolean isConferenceCall, boolean callEstablished) {
        LOG.debug("processEndPoint : phoneNum : " + phoneNum + " : callId : "
                + callId + " : nearEnd : " + nearEnd + " : farEnd : " + farEnd
                + " : farEndName : " + farEndName + " : isConferenceCall : "
                + isConferenceCall + " : callEstablished : " + callEstablished);
        // The user list is refreshed on every call, so users added since the last event are found.
        FullUser user = FullUsers.update().isValidUser(phoneNum);
        Calls.Call call = null;
        // Starts equal to callEstablished. On an end for a known call it becomes the boolean
        // removeCall returns, which picks BUSY or IDLE below.
        boolean onACall = callEstablished;
        if (user != null) {
            IMUser imuser = IMBot.getIMUser(user);
            if (imuser != null) {
                // On a start the stored call supplies the start time sent in the notification.
                if (callEstablished) {
                    if (imuser.getCalls().callExists(callId, nearEnd, farEnd,
                            isConferenceCall)) {
                        return;
                    }
                    call = imuser.getCalls().addCall(callId, nearEnd, farEnd,
                            farEndName, isConferenceCall);
                } else {
                    // Unlike the start check, the end check matches on call id alone.
                    if (!imuser.getCalls().callExists(callId)) {
                        return;
                    }
                    onACall = imuser.getCalls().removeCall(callId);
                }
            }
        }
        // The notification type follows callEstablished, not onACall.
        if (callEstablished) {
            NotifyCallEstablished notification = new NotifyCallEstablished();
            notification.getCall().setCallId(callId);
            // The call id also serves as the correlator id in both notifications.
            notification.getCall().setCorrelatorId(callId);
            // call is null when the user or IMUser was not found, so no start time is set then.
            if (call != null) {
                notification.getCall().setStartTime(call.getStartTimeString());
            }
            notification.getCall().setIsConferenceCall(isConferenceCall);
            // Each optional field is copied only when present; a disconnect from
            // handleConnectionClearedEvent passes nulls for all of them.
            if (subject != null) {
                notification.getCall().setSubject(subject);
            }
            if (farEnd != null) {
                notification.getCall().setFarEndNumber(farEnd);
            }
            if (nearEnd != null) {
                notification.getCall().setNearEndNumber(nearEnd);
            }
            if (farEndName != null) {
                notification.getCall().setFarEndDisplayName(farEndName);
            }
            IMBot.sendEvent(user, notification);
        } else {
            NotifyCallDisconnected notification = new NotifyCallDisconnected();
            notification.getCall().setCallId(callId);
            notification.getCall().setCorrelatorId(callId);
            IMBot.sendEvent(user, notification);
        }

        // For example, phone 101 going idle posts
        // .../callstate?user=101&state=IDLE&sipUserName=101 with no body. The number is appended
        // without URL encoding.
        String url = getOpenfireUrl() + "/plugins/sipx-openfire-presence/callstate";
        url += "?user=" + phoneNum + "&state=" + (onACall ? "BUSY" : "IDLE")
                + "&sipUserName=" + phoneNum;
        RestfulRequest rr = new RestfulRequest(url);

        try {
            // Only a post that returns false is inspected: a non-200 code is logged as an error
            // and a 200 as a debug line. A post that returns true logs nothing.
            if (!rr.post(null)) {
                if (rr.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LOG.error("sipx-openfire-presence/callstate bad response: " + rr.getResponseCode() + " " + rr.getResult());
                } else {
                    LOG.debug("Call State updated on server : callId : " + callId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("exception in sipx-openfire-presence/callstate Rest call ", e);
        }
    }

    /**
     * Stores both addresses on SipXimbot as given, nulls included, but copies only the non-null
     * ones into the notification. The same notification object then goes to every known user.
     */
    private static void handleHAConfigurationChangedEvent(
            HAConfigurationChangeEvent event) {
        HAConfig config = event.getHaConfiguration();
        SipXimbot.setPrimaryServerAddress(config.getPrimaryServer());
        SipXimbot.setSecondaryServerAddress(config.getSecondaryServer());
        NotifyServerAddressesChanged notifyAddressChanged = new NotifyServerAddressesChanged();
        if (config.getPrimaryServer() != null) {
            notifyAddressChanged.setPrimaryServerAddress(config.getPrimaryServer());
        }
        if (config.getSecondaryServer() != null) {
            notifyAddressChanged.setSecondaryServerAddress(config.getSecondaryServer());
        }
        // Refreshes the user list so that getUsers returns the current set.
        FullUsers.update();
        Collection<FullUser> users = FullUsers.getUsers();
        for (FullUser user : users) {
            IMBot.sendEvent(user, notifyAddressChanged);
        }
    }

    /**
     * Resolves the conference unique id to a name through m_confCallIdToConfConfName. An id with
     * no name goes to the static ConfTask.ProcessLockChange with status 200, and a null id with no
     * mapping is dropped. A known name goes to confLocked or confUnLocked.
     */
    private static void handleConferenceLockedEvent(
            ConferenceLockedEvent evt) {
        ConfTask confTask = ConfTask.getInstance();
        String confUid = evt.getConfUniqueId();
        String confName = m_confCallIdToConfConfName.get(confUid);
        if (confName == null) {
            if (confUid != null) {
                ConfTask.ProcessLockChange(confUid, evt.isIsConfLocked(), HttpURLConnection.HTTP_OK);
            }
            return;
        }
        int reason = HttpURLConnection.HTTP_OK;
        // An OPERATION_FAILED cause is passed on as status 500; any other cause counts as 200.
        if (evt.getEventCause() == EventCause.OPERATION_FAILED) {
          reason = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        if (evt.isIsConfLocked()) {
            confTask.confLocked(confName, reason);
        } else {
            confTask.confUnLocked(confName, reason);
        }
    }

    /**
     * Forwards the active speaker's participant id only for conferences already mapped by id; the
     * rest are dropped.
     */
    private static void handleConferenceActiveSpeakerEvent(
            ConferenceActiveSpeakerEvent evt) {
        ConfTask confTask = ConfTask.getInstance();
        String confName = m_confCallIdToConfConfName.get(evt.getConferenceId());
        if (confName != null) {
            confTask.memberFloorChange(confName, evt.getActiveSpeakerParticipantId());
        }
    }

    /**
     * Updates the call's recording flag in the user's call list and sends a started or stopped
     * notification.
     */
    private static void handleRecordingEvent(String device, String callId, boolean recording) {
        // forward a recording started/stopped notification
        FullUsers fullUsers = FullUsers.update();
        FullUser user = fullUsers.isValidUser(device);
        // A user or call not found here does not stop the notification; only a known call can
        // cause the early return.
        IMUser imuser = IMBot.getIMUser(user);
        if (imuser != null) {
            Calls.Call call = imuser.getCalls().getCall(callId);
            if (call != null) {
                // A stop for a known call not marked as recorded sends nothing, so a stop that
                // follows a start ignored by handleRecordingStartedEvent stays silent.
                if(!recording && !call.isBeingRecorded()) {
                    // Call is not being recorded.
                    return;
                }
                // The flag is set before notifying, so a later stop for this call passes the check
                // above.
                call.setIsBeingRecorded(recording);
            }
        }

        if (recording) {
            NotifyCallRecordingStarted recordingStartedNotification = new NotifyCallRecordingStarted();
            recordingStartedNotification.setCallId(callId);
            IMBot.sendEvent(user, recordingStartedNotification);
        } else {
            NotifyCallRecordingStopped recordingStoppedNotification = new NotifyCallRecordingStopped();
            recordingStoppedNotification.setCallId(callId);
            IMBot.sendEvent(user, recordingStoppedNotification);
        }
    }

    /**
     * Only manually started recordings reach handleRecordingEvent, while the stopped handler
     * applies no such filter.
     */
    private static void handleRecordingStartedEvent(String device, ARSRecordCallStartedEvent evt) {
       if(!evt.isIsManuallyRecorded()) {
           // only manually started recordings are reported to the user
           return;
       }

       // The call id of the recorded connection is the key into the user's call list.
       String callId = evt.getRecordedConnection().getCallID();
       handleRecordingEvent(device, callId, true);
    }

    private static void handleRecordingStoppedEvent(String device,
            ARSRecordCallStoppedEvent evt) {
        String callId = evt.getRecordedConnection().getCallID();
        handleRecordingEvent(device, callId, false);
    }

    /*
     * This method closes XMPP sessions for given user.
     */
    private static void closeXMPPSesions(String user) {
        // Asks the presence service to close the user's XMPP sessions with ?user=<encoded
        // name>&close=true and no body.
        String url = getOpenfireUrl() + "/plugins/sipx-openfire-presence/user";

        try {
            // The user name is URL-encoded as UTF-8, unlike the numbers in the callstate URLs.
            url += "?user=" + URLEncoder.encode(user, "UTF-8") + "&close=true";
            RestfulRequest rr = new RestfulRequest(url);
            if (!rr.post(null)) {
                if (rr.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LOG.error("closeXMPPSesions bad response: "
                            + rr.getResponseCode() + " " + rr.getResult());
                }
            }
            // The info line is logged after the post whatever the response was; exceptions are
            // only logged.
            LOG.info("Closing XMPP sessions for user " + user);
        } catch (Exception e) {
            LOG.error("exception in closeXMPPSesions Rest call ", e);
        }
    }

    /**
     * Folds a batch of configuration changes for one user into up to three notifications: twinning
     * changed, twinning allowed changed and call facility numbers changed. Each entry type sets
     * one field and one flag, and a later entry of the same type overwrites an earlier one. The
     * cached FullUser fields are updated before sending, so later reads of the user see the new
     * values.
     */
    private static void handleIPOConfigDataChangedEvent(String device,
            IPOConfigDataChangedEvent evt) {
        boolean twinningNumberChanged = false;
        boolean twinningFeatureChanged = false;
        boolean twinningEnabledChanged = false;
        boolean homeNumChanged = false;
        boolean cellNumChanged = false;

        NotifyTwinningChanged twinningNotification = new NotifyTwinningChanged();
        NotifyCallFacilityNumbersChanged callFacilityNotification = new NotifyCallFacilityNumbersChanged();
        NotifyTwinningAllowedChanged twinningAllowedNotification = new NotifyTwinningAllowedChanged();

        for (IPOConfigDataChangeEntry changedEntry : evt
                .getDataChangeEntries()) {
            // Deleted entries are skipped, so a deletion changes no flag.
            if (changedEntry.getDataChangeType() == DataChangeType.DATA_DELETED) {
                continue;
            }
            // Compared as the exact string "false"; any other value leaves the sessions open. The
            // sessions closed are those of the event's user name, not of device.
            if (changedEntry.getIPOConfigurationDataType() ==
                    IPOConfigurationDataType.USER_ACCOUNT_STATUS
                    && changedEntry.getValue().equals("false")) {
                // If account is disabled then close Users XMPP sessions for disabled user
                closeXMPPSesions(evt.getUserName());
            }

            if (changedEntry.getIPOConfigurationDataType() == IPOConfigurationDataType.USER_MOBILE_TWINNING_ENABLED) {
                // Only the exact string "true" enables twinning, whereas Boolean.parseBoolean on
                // the allowed flag also accepts other capitalizations.
                twinningNotification.setEnabled(changedEntry.getValue().equals("true"));
                twinningEnabledChanged = true;
            }
            if (changedEntry.getIPOConfigurationDataType() == IPOConfigurationDataType.USER_MOBILE_TWINNING_NUMBER) {
                twinningNotification.setTwinnedNumber(changedEntry.getValue());
                twinningNumberChanged = true;
            }
            if (changedEntry.getIPOConfigurationDataType() == IPOConfigurationDataType.USER_MOBILITY_FEATURES_ENABLED) {
                twinningAllowedNotification.setIsFeatureAllowed(Boolean.parseBoolean(changedEntry.getValue()));
                twinningFeatureChanged = true;
            }
            if (changedEntry.getIPOConfigurationDataType() == IPOConfigurationDataType.USER_HOME_NUMBER) {
                callFacilityNotification.setHomeNumber(changedEntry.getValue());
                homeNumChanged = true;
            }
            if (changedEntry.getIPOConfigurationDataType() == IPOConfigurationDataType.USER_MOBILE_NUMBER) {
                callFacilityNotification.setCellNumber(changedEntry.getValue());
                cellNumChanged = true;
            }
        }
        // Each section is entered only when at least one of its own flags changed, and refreshes
        // the user list before the lookup.
        if (twinningNumberChanged || twinningFeatureChanged
                || twinningEnabledChanged ) {
            FullUsers fullUsers = FullUsers.update();
            FullUser user = fullUsers.isValidUser(device);
            if (user != null) {
                if(twinningNumberChanged) {
                    user.setTwinningPhoneNumber(twinningNotification.getTwinnedNumber());
                }
                if(twinningFeatureChanged) {
                    user.setTwinningAllowed(twinningAllowedNotification.getIsFeatureAllowed());
                }
                if (twinningEnabledChanged) {
                    user.setTwinningEnabled(twinningNotification.getEnabled());
                }
            }
            // At most one twinning notification goes out per batch. When the allowed flag changed
            // alongside the number or the enabled flag, the user fields are still updated but only
            // the allowed notification is sent.
            if(twinningFeatureChanged) {
                IMBot.sendEvent(user, twinningAllowedNotification);
            } else {
                IMBot.sendEvent(user, twinningNotification);
            }
        }
        // Home and cell changes go out together in one notification that carries only the changed
        // fields.
        if ( cellNumChanged || homeNumChanged) {
            FullUsers fullUsers = FullUsers.update();
            FullUser user = fullUsers.isValidUser(device);
            if (user != null) {
                if(homeNumChanged) {
                user.setHomeNum(callFacilityNotification.getHomeNumber());
                }
                if(cellNumChanged) {
                user.setCellNum(callFacilityNotification.getCellNumber());
                }
            }
            IMBot.sendEvent(user, callFacilityNotification);
        }
    }

    /**
     * Turns one call log change into a NotifyCallLogsChanged holding a single record. A deleted
     * entry carries only its id and change type; added and changed entries also get date, count,
     * direction, termination, caller details and duration. Events for unknown devices are logged
     * and dropped.
     */
    private static void handleCallLogEvent(String device, CallLogEvent evt) {
        FullUsers fullUsers = FullUsers.update();
        FullUser user = fullUsers.isValidUser(device);
        if (user == null) {
            LOG.error("No user found corresponding to call log: " + device);
            return;
        }

        NotifyCallLogsChanged notification = new NotifyCallLogsChanged();
        CallRecord callRecord = notification.addNewCallRecord();

        // ADDED, CHANGED and DELETED each map to one change type; any other event type leaves it
        // unset.
        if (evt.getType() == CallLogEventType.ADDED) {
            callRecord.getCallLogChangeType().setCallLogChangeType(
                    CallLogChangeType.CallLogChangeTypeEnum.added);
        }

        if (evt.getType() == CallLogEventType.CHANGED) {
            callRecord.getCallLogChangeType().setCallLogChangeType(
                    CallLogChangeType.CallLogChangeTypeEnum.modified);
        }

        if (evt.getType() == CallLogEventType.DELETED) {
            callRecord.getCallLogChangeType().setCallLogChangeType(
                    CallLogChangeType.CallLogChangeTypeEnum.deleted);
        }

        // The numeric entry id is sent as decimal text and is set for every change type, deletes
        // included.
        callRecord.setId(String.valueOf(evt.getEntry().getId()));
        if (evt.getType() != CallLogEventType.DELETED) {

            // Timestamps are rendered in UTC with the pattern dd-MM-yyyy HH:mm:ss Z, so the zone
            // field always reads +0000. A fresh formatter is made for each event.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            callRecord.setDate(formatter.format(
                    evt.getEntry().getCallTimestamp().toGregorianCalendar().getTime()));
            callRecord.setNumCalls(evt.getEntry().getNumberOfCalls());

            // Only OUTGOING counts as outbound; every other call type, missed ones included, is
            // inbound.
            if (evt.getEntry().getCallType() == CallType.OUTGOING) {
                callRecord.getCallDirection().setCallDirection(
                        CallDirection.CallDirectionEnum.outbound);
            } else {
                callRecord.getCallDirection().setCallDirection(
                        CallDirection.CallDirectionEnum.inbound);
            }

            // Both missed types are reported as abandoned and everything else as complete.
            if (evt.getEntry().getCallType() == CallType.MISSED_COVERAGE
                    || evt.getEntry().getCallType() == CallType.MISSED_LOST) {
                callRecord
                        .getCallTermination()
                        .setCallTermination(CallTermination.CallTerminationEnum.abandoned);
            } else {
                callRecord
                        .getCallTermination()
                        .setCallTermination(CallTermination.CallTerminationEnum.complete);
            }

            String remoteNumber = evt.getEntry().getDialbackNumber();
            CallableUserDetails details = callRecord.getCallableUserDetails();
            details.setExtension(remoteNumber);
            // isLocal is simply the negation of the entry's external flag.
            details.setIsLocal(!evt.getEntry().isExternal());
            String callingPartyName;
            // Withheld and external callers get a localized label when the user has a locale.
            // Without a locale, both become the literal "external".
            if (evt.getEntry().getOtherEndAnonymousType() == AnonymousEndPointType.WITHHELD
                    || evt.getEntry().getOtherEndAnonymousType() == AnonymousEndPointType.EXTERNAL) {
                if (user.getLocale() != null) {
                    Localizer localizer = new Localizer(user.getLocale());
                    if (evt.getEntry().getOtherEndAnonymousType() == AnonymousEndPointType.WITHHELD) {
                        callingPartyName = localizer.localize("withheld");
                    } else {
                        callingPartyName = localizer.localize("external");
                    }
                } else {
                    callingPartyName = "external";
                }
            } else {
                callingPartyName = evt.getEntry().getCallingPartyName();
            }
            details.setName(callingPartyName);
            // The SIP id gets the configured domain appended unless the dialback number already
            // contains '@'. For example, 205 becomes 205@ plus the domain, while a@b is kept as it
            // is.
            if (remoteNumber.contains("@")) {
                details.setSipId(remoteNumber);
            } else {
                details.setSipId(remoteNumber + "@"
                        + ImbotConfiguration.get().getSipxchangeDomainName());
            }
            // Only internal entries are matched against local users to add an IM id and a photo
            // hash.
            if (!evt.getEntry().isExternal()) {
                FullUser remoteUser = FullUsers.update().isValidUser(remoteNumber);
                if (remoteUser != null) {
                    if (remoteUser.getjid() != null) {
                        details.setImId(remoteUser.getjid());
                    }
                    if (remoteUser.getPhotoHash() != null) {
                        details.setPhotoHash(remoteUser.getPhotoHash());
                    }
                }
            }
            callRecord.setDuration(evt.getEntry().getDuration());
        }
        IMBot.sendEvent(user, notification);
    }

    /**
     * Tracks a caller leaving voicemail. The start event creates a VMSession keyed by mailbox and
     * monitor cross-reference id and announces it. The end event looks up the same key, announces
     * completion and removes the session. An end with no stored session sends nothing.
     */
    private static void handleAVMMessageLeaveInProgressEvent(
            AVMMessageLeaveInProgressEvent evt) {
        // The target device value is the mailbox number, which serves both as the user lookup key
        // and as the session key.
        String userString = evt.getTargetDevice().getValue();
        String crossRef = evt.getMonitorCrossRefID();
        FullUsers fullUsers = FullUsers.update();
        FullUser user = fullUsers.isValidUser(userString);
        if (user == null) {
            LOG.error("No user found corresponding to mailbox " + userString);
            return;
        }
        if (evt.isMessageLeaveInProgress()) {
            // The session records caller name and number, whether the caller is internal, the
            // mailbox and the current time as its start.
            VMSession vmSession = new VMSession(crossRef,
                    evt.getCallerName(), evt.getCallingDevice().getValue(),
                    !evt.isExternal(), userString,
                    Calendar.getInstance().getTime());
            VMSession.putVMSession(userString, crossRef, vmSession);
            IMBot.sendVMEntered(user, vmSession);
        } else {
            // Both keys must match the start event, so an end with a different cross-reference id
            // finds nothing.
            VMSession vmSession = VMSession.getVMSession(userString, crossRef);
            if (vmSession != null) {
                // The false argument is passed to sendVMFinished as given, before the session is
                // removed.
                IMBot.sendVMFinished(user, vmSession, false);
                VMSession.removeVMSession(userString, crossRef);
            }
        }
    }

    /**
     * Sends a system-up notification, but only to users with mobility or power.
     */
    private static void userIsBackOnline(String userString) {
        FullUser user = FullUsers.update().isValidUser(userString);
        if (user != null && (user.hasMobility() || user.hasPower())) {
            NotifySystemStateChanged notifySystemStateChanged = new NotifySystemStateChanged();
            notifySystemStateChanged.setSystemIsUp(true);
            IMBot.sendEvent(user, notifySystemStateChanged);
            IMUser imuser = IMBot.getIMUser(user);
            // A snapshot request re-reads the call state, but only when isPaucResourceConnected
            // reports true.
            if (imuser != null && imuser.isPaucResourceConnected()) {
                CSTAGetCallState(user);
            }
        }
    }

    /**
     * Forced transitions are the only ones that trigger userIsBackOnline.
     */
    private static void handleBackInServiceEvent(BackInServiceEvent evt) {
        // only forced transitions are of interest
        if (evt.getCause() != EventCause.FORCED_TRANSITION) {
            return;
        }
        userIsBackOnline(evt.getDevice().getDeviceIdentifier().getValue());
    }

    /**
     * Mirror of handleBackInServiceEvent for the down direction, without the snapshot request.
     */
    private static void handleOutOfServiceEvent(OutOfServiceEvent evt) {
        // only forced transitions are of interest
        if (evt.getCause() != EventCause.FORCED_TRANSITION) {
            return;
        }
        FullUser user = FullUsers.update().isValidUser(evt.getDevice().getDeviceIdentifier().getValue());
        if (user != null && (user.hasMobility() || user.hasPower())) {
            NotifySystemStateChanged notifySystemStateChanged = new NotifySystemStateChanged();
            notifySystemStateChanged.setSystemIsUp(false);
            IMBot.sendEvent(user, notifySystemStateChanged);
        }
    }

    /**
     * Handles MESSAGES_LOST or DISABLED only. For every user whose identity host part equals the
     * reporting register id, each cached call is ended through processEndPoint, the call cache is
     * marked invalid, conference members are cleared, and a system-down notification is sent.
     * Other statuses do nothing.
     */
    private static void handleSystemStateChange(SystemStatus evt) {
        String IPOIpAddress = evt.getSysStatRegisterID();
        // One scratch collection is reused for every user, so it is cleared before each refill.
        Collection<Calls.Call> callSet = new ArrayList<Calls.Call>();
        if (evt.getSystemStatus() == SystemStatusValue.MESSAGES_LOST
                || evt.getSystemStatus() == SystemStatusValue.DISABLED) {
            NotifySystemStateChanged notifySystemStateChanged = new NotifySystemStateChanged();
            notifySystemStateChanged.setSystemIsUp(false);
            FullUsers.update();
            Collection<FullUser> users = FullUsers.getUsers();
            for (FullUser user : users) {
                // split("@")[1] needs every identity to contain '@'. One without it throws, ending
                // the loop; processEvent catches the exception.
                if (user.getIdentity().split("@")[1].equals(IPOIpAddress)) {
                    // only users on the switch that reported the state change
                    IMUser imuser = IMBot.getIMUser(user);
                    if (imuser != null) {
                        callSet.clear();
                        // The calls are copied first because processEndPoint removes them from the
                        // same list while the loop runs.
                        callSet.addAll(imuser.getCalls().getCalls());
                        for (Calls.Call call : callSet) {
                            processEndPoint(user.getUserName(), call.getCallId(), null,
                                    null, null, null, call.isConferenceCall(),
                                    false);
                        }
                        imuser.getCalls().setCallsCacheValid(false);
                    }
                    // clearConferenceMembers returns at once when the user has no conference name.
                    clearConferenceMembers(user.getConfName());
                    IMBot.sendEvent(user, notifySystemStateChanged);
                }
            }
        }
    }

    /**
     * A global change refreshes the system directory once and then tells every user. A personal
     * change bumps only that user's directory version before telling them; an unknown user is
     * ignored.
     */
    private static void handleDirectoryEvent(DirectoryEvent evt) {
        ContactType dirType = evt.getDirTypeChanged();
        FullUsers fullUsers = FullUsers.update();
        // The user list is refreshed before either branch, so getUsers below sees current users.
        if (dirType == ContactType.GLOBAL) {
            DirectoryManager.getInstance(DirectoryManager.IPOFFICE).systemDirectoryHasChanged();

            Collection<FullUser> users = FullUsers.getUsers();
            for (FullUser user : users) {
                IMBot.sendDirectoryChanged(user, true /* isGlobal */);
            }
        } else {
            FullUser user = fullUsers.isValidUser(evt.getForUser());
            if (user != null) {
                // increment XML version if user's personal directory has changed
                UserState.getInstance().incrementPersonalDirectoryVersion(user.getUserName());
                IMBot.sendDirectoryChanged(user, false /* isGlobal */);
            }
        }
    }

    /**
     * The conference call id arrives in the auditory apparatus field. Empty or unmapped ids are
     * ignored, and the member is identified by the invoking device's number.
     */
    private static void handleMicrophoneMuteEvent(String device,
            MicrophoneMuteEvent evt) {
        String confCallId = evt.getAuditoryApparatus();
        if (confCallId != null && confCallId.length() > 0) {
            ConfTask confTask = ConfTask.getInstance();
            String confName = m_confCallIdToConfConfName.get(confCallId);
            if (confName != null) {
                confTask.memberChangeMuteState(confName, evt
                        .getInvokingDevice().getDeviceIdentifier().getValue(), evt.isMicrophoneMuteOn());
            }
        }
    }

    /**
     * True only for an internal participant whose number is a known user with ConfTask.getConfName
     * equal to confName; external and unknown participants never qualify.
     */
    private static boolean isConferenceOwner(String confName,
            ConferenceParticipantInfo participant) {
        if (participant == null) {
            return false;
        }
        if (!participant.isExternal) {
            FullUser user = FullUsers.update().isValidUser(
                    participant.participantNumber);
            if (user != null) {
                return confName.equals(ConfTask.getConfName(user));
            }
        }
        return false;
    }

    /**
     * Deletes every member ConfTask holds for the conference, then drops its entries from both
     * maps. The members are copied into an array first, so memberDeleted can change the collection
     * without disturbing the loop. A name with no members still has its mapping removed.
     */
    static void clearConferenceMembers(String confName) {
        if (confName == null) {
            return;
        }

        Collection<ConferenceMember> members = ConfTask.getMembers(confName);
        if (members != null) {
            ConferenceMember[] membersArray = members
                    .toArray(new ConferenceMember[members.size()]);
            for (ConferenceMember member : membersArray) {
                ConfTask.getInstance()
                        .memberDeleted(confName, member.memberId());
            }
        }

        // The reverse entry is found through the removed id, which keeps both maps in step.
        String confId = m_confConfNameToConfCallId.remove(confName);
        if (confId != null) {
            m_confCallIdToConfConfName.remove(confId);
        }
    }

    /**
     * Null and empty strings are both invalid.
     */
    private static boolean isParmValid(String parmString) {
        return (parmString != null && parmString.length() > 0);
    }

    /**
     * Binds a conference name to a group id reported in XML. The same id again changes nothing. A
     * different id first clears the old members and both old map entries, then stores the new
     * pair, so no stale id is left in the reverse map.
     */
    static void handleXmlAddConference(String confName, String confGID) {
        if (isParmValid(confName)) {
            String old_confId = m_confConfNameToConfCallId.get(confName);
            if (old_confId != null && !old_confId.equals(confGID)) {
                // Make sure we have the correct key
                clearConferenceMembers(confName);
                old_confId = null;
            }

            // After clearConferenceMembers the old pair is gone from both maps, so storing the new
            // pair here leaves no leftover entry.
            if (old_confId == null) {
                m_confConfNameToConfCallId.put(confName, confGID);
                m_confCallIdToConfConfName.put(confGID, confName);
            }
        }
    }

    /**
     * Clears members and mappings for the conference bound to this id; unknown or empty ids are
     * ignored.
     */
    static void handleXmlDelConference(String confGID) {
        if (isParmValid(confGID)) {
            String confName = m_confCallIdToConfConfName.get(confGID);
            if (isParmValid(confName)) {
                clearConferenceMembers(confName);
            }
        }
    }

    /**
     * Adds a member only when the group id maps to a conference and a name is given; partId itself
     * is not checked. A participant who is a known internal user owning this conference is flagged
     * as owner.
     */
    static void handleXmlAddParticipant(String confGID, String partId,
            String partName, String partNumber, boolean isExternal) {
        if (isParmValid(confGID)) {
            String confName = m_confCallIdToConfConfName.get(confGID);
            if (isParmValid(confName) && isParmValid(partName)) {
                ConfTask confTask = ConfTask.getInstance();
                ConferenceParticipantInfo theParticipant = new ConferenceParticipantInfo();
                theParticipant.participantNumber = partNumber;
                theParticipant.isExternal = isExternal;
                // The local flag passed to ConfTask is the negation of isExternal.
                confTask.memberAdded(confName,
                                     partId, partName,
                                     theParticipant != null ? theParticipant.participantNumber : "",
                                     theParticipant != null ? !theParticipant.isExternal : false,
                                     isConferenceOwner(confName, theParticipant));
            }
        }
    }

    /**
     * Both a mapped conference and a non-empty participant id are required before the member is
     * deleted.
     */
    static void handleXmlDelParticipant(String confGID, String partId) {
        if (isParmValid(confGID)) {
            String confName = m_confCallIdToConfConfName.get(confGID);
            if (isParmValid(confName) && isParmValid(partId)) {
                ConfTask confTask = ConfTask.getInstance();
                confTask.memberDeleted(confName, partId);
            }
        }
    }

    /**
     * Both a mapped conference and a participant id are required before the floor change is
     * forwarded.
     */
    static void handleXmlActiveSpeaker(String confGID, String partId) {
        if (isParmValid(confGID)) {
            String confName = m_confCallIdToConfConfName.get(confGID);
            if (isParmValid(confName) && isParmValid(partId)) {
                ConfTask confTask = ConfTask.getInstance();
                confTask.memberFloorChange(confName, partId);
            }
        }
    }

    /**
     * Both a mapped conference and a participant id are required before the mute state is
     * forwarded.
     */
    static void handleXmlMuteState(String confGID, String partId, boolean muteOn) {
        if (isParmValid(confGID)) {
            String confName = m_confCallIdToConfConfName.get(confGID);
            if (isParmValid(confName) && isParmValid(partId)) {
                ConfTask confTask = ConfTask.getInstance();
                confTask.memberChangeMuteState(confName, partId, muteOn);
            }
        }
    }

    /**
     * Uses the confLocked and confUnLocked overloads that take no status, unlike
     * handleConferenceLockedEvent.
     */
    static void handleXmlLockState(String confGID, boolean lockOn) {
        if (isParmValid(confGID)) {
            String confName = m_confCallIdToConfConfName.get(confGID);
            if (isParmValid(confName)) {
                ConfTask confTask = ConfTask.getInstance();
                if (lockOn) {
                    confTask.confLocked(confName);
                } else {
                    confTask.confUnLocked(confName);
                }
            }
        }
    }

    /**
     * Returns null for a conference that is not currently mapped.
     */
    static String confNameToGid(String conf_name) {
        return m_confConfNameToConfCallId.get(conf_name);
    }

    /**
     * Handles conference membership changes reported on the device named "conference". The
     * correlator data carries the conference call id, and the user data carries a name whose first
     * five characters are dropped. Connections with flow NONE are deleted as members.
     * TRANSMIT_AND_RECEIVE connections are added when not yet known, with name and number from the
     * matching AdditionalConferenceInfo participant.
     */
    private static void handleConferencedEvent(String device,
            ConferencedEvent evt) {
        if (!device.equals("conference")) {
            return;
        }
        String participantId = null;
        ConfTask confTask = ConfTask.getInstance();
        // new String(bytes) decodes with the platform default charset, as does the conference name
        // below.
        byte[] confCallId = evt.getCorrelatorData().getString();
        String confCallIdStr = new String(confCallId);
        byte[] confName = evt.getUserData().getString();
        String confNameStr = new String(confName);
        // Names shorter than six characters are ignored, so at least one character remains after
        // substring(5).
        if (confNameStr.length() < 6) {
            return;
        }

        // When extensions or private data are missing the type check is skipped and the event is
        // handled; only a present value other than "true" rejects it.
        CSTACommonArguments args = evt.getExtensions();
        if (args != null) {
            CSTAPrivateData privateData = evt.getExtensions().getPrivateData();
            if (privateData != null) {
                byte[] confType = privateData.getString();
                String confTypeStr = new String(confType);
                if (!confTypeStr.equals("true")) {
                    // this is not a conference changed/added message, so ignore
                    return;
                }
            }
        }

        confNameStr = confNameStr.substring(5);
        // Stored before members are processed. An empty connection list then clears the members
        // and removes this pair again.
        m_confConfNameToConfCallId.put(confNameStr, confCallIdStr);
        m_confCallIdToConfConfName.put(confCallIdStr, confNameStr);
        List<ConnectionListItem> connections = null;
        if (evt.getConferenceConnections() != null) {
            connections = evt.getConferenceConnections()
                    .getConnectionListItem();
        }
        if (connections == null || connections.size() == 0) {
            clearConferenceMembers(confNameStr);
            return;
        }

        int numDropped = 0;
        for (ConnectionListItem item : connections) {
            // A connection with flow NONE is removed from the conference's members, with its call
            // id as the member id.
            if (item.getResultingConnectionInfo().getFlowDirection() == FlowDirectionEnum.NONE) {
                participantId = item.getNewConnection().getCallID();
                confTask.memberDeleted(confNameStr, participantId);
                numDropped++;
            }

            // A connection can match only one of the two flow values; other values are ignored.
            if (item.getResultingConnectionInfo().getFlowDirection() == FlowDirectionEnum.TRANSMIT_AND_RECEIVE) {
                participantId = item.getNewConnection().getCallID();
                // Members already known are skipped, so repeated events neither re-add nor rename
                // them.
                if (ConfTask.getMember(confNameStr, participantId) == null) {
                    // This lookup reads the private data without null checks. Each
                    // AdditionalConferenceInfo's participant set is searched while holding that
                    // set's lock.
                    List<Object> list = evt.getExtensions()
                            .getPrivateData().getPrivate().getAny();
                    ConferenceParticipantInfo theParticipant = null;
                    for (Object obj : list) {
                        AdditionalInfo info = (AdditionalInfo) obj;
                        if (info.any instanceof AdditionalConferenceInfo) {
                            AdditionalConferenceInfo confInfo = (AdditionalConferenceInfo) info.any;
                            Set<ConferenceParticipantInfo> participants = confInfo.participants;
                            synchronized (participants) {
                                for (ConferenceParticipantInfo participantInfo : participants) {
                                    if (participantInfo.participantId.equals(participantId)) {
                                        theParticipant = participantInfo;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The full name is preferred. An empty or missing full name falls back to
                    // participantName, then to the empty string.
                    String name = "";
                    if (theParticipant != null) {
                        if (theParticipant.participantFullName != null) {
                            name = theParticipant.participantFullName;
                        }
                        if (name.length() == 0 && theParticipant.participantName != null) {
                            name = theParticipant.participantName;
                        }
                    }

                    confTask.memberAdded(confNameStr,
                            participantId, name,
                            theParticipant != null ? theParticipant.participantNumber : "",
                            theParticipant != null ? !theParticipant.isExternal : false,
                            isConferenceOwner(confNameStr, theParticipant));
                }
            }
        }

        // When ConfTask reports no member collection, both map entries for this conference are
        // removed.
        Collection<ConferenceMember> members = ConfTask.getMembers(confNameStr);
        if (members == null) {
            m_confConfNameToConfCallId.remove(confNameStr);
            m_confCallIdToConfConfName.remove(confCallIdStr);
        }
    }

    /**
     * Returns the first AdditionalCallInfo among the private data items, or null. Every item must
     * be an AdditionalInfo, or the cast throws.
     */
    private static AdditionalCallInfo getCallInfo(
            CSTAPrivateData.Private privateData) {

        List<Object> infoList = privateData.getAny();
        for (Object obj : infoList) {
            AdditionalInfo additionalInfo = (AdditionalInfo) obj;
            if (additionalInfo.any instanceof AdditionalCallInfo) {
                return (AdditionalCallInfo) additionalInfo.any;
            }
        }
        return null;
    }

    /**
     * Works out near end, far end and direction for an answered call and passes them to
     * processEndPoint. The call is inbound when the called device equals the reporting device. If
     * the event names a calling device that is a known user, that user is also told the call
     * connected.
     */
    private static void handleEstablishedEvent(String device,
            EstablishedEvent evt) {
        String farEnd = null;
        String farEndName = null;
        String nearEnd = device;

        // Extensions and private data must be present; a missing one throws, and processEvent
        // catches it.
        CSTAPrivateData.Private privateData = evt.getExtensions().getPrivateData().getPrivate();
        AdditionalCallInfo callInfo = getCallInfo(privateData);
        if (callInfo == null) {
            LOG.error("Established Event doesn't contain AdditionCallInfo");
            return;
        }

        // The conference flag is read by position, as item ISCONFERENCECALL.intValue() - 1 of the
        // private data list, so the list order must follow the AdditionalService numbering.
        AdditionalInfo confInfo = (AdditionalInfo) privateData.getAny().get(
                AdditionalService.ISCONFERENCECALL.intValue() - 1);
        boolean isConferenceCall = confInfo.booleanFlag;

        // a call information event has no called device: its party info tells the called number
        farEnd = evt.getCalledDevice() != null ? evt.getCalledDevice().getDeviceIdentifier().getValue()
                : callInfo.calledPartyInfo.number;

        // For example, device 101 called by 102: the called device is 101, so inbound is true, and
        // the far end later becomes the caller 102.
        boolean inbound = device.equals(farEnd);
        String callId = evt.getEstablishedConnection().getCallID();
        LOG.debug("handleEstablishedEvent : device : " + device + " : farEnd : " + farEnd + " : callId : " + callId);
        // Inbound calls take the near end from the associated called device, outbound ones from
        // the associated calling device; without one, nearEnd keeps the reporting device.
        if (inbound) {
            if (evt.getAssociatedCalledDevice() != null) {
                nearEnd = evt.getAssociatedCalledDevice().getDeviceIdentifier()
                        .getValue();
            }
        } else {
            if (evt.getAssociatedCallingDevice() != null) {
                nearEnd = evt.getAssociatedCallingDevice()
                        .getDeviceIdentifier().getValue();
            }
        }

        // fall back to AdditionalCallInfo when the event has no associated device
        if (nearEnd == null) {
            // nearEnd starts as device, so this fallback runs only when device or an associated
            // device value is null.
            if (inbound) {
                nearEnd = callInfo.associatedCalledDevice;
            } else {
                nearEnd = callInfo.associatedCallingDevice;
            }
        }

        // The far end computed above only decided the direction; here it is replaced by the other
        // party from AdditionalCallInfo, with that party's name.
        if (inbound) {
            farEnd = callInfo.callingPartyInfo.number;
            farEndName = callInfo.callingPartyInfo.callerName;
        } else {
            farEnd = callInfo.calledPartyInfo.number;
            farEndName = callInfo.calledPartyInfo.callerName;
        }

        // The owner is the calling device's user and is told which device answered.
        if (callId != null && evt.getCallingDevice() != null) {
            String ownerNumber = evt.getCallingDevice().getDeviceIdentifier()
                    .getValue();
            FullUser owner = FullUsers.update().isValidUser(ownerNumber);
            if (owner != null) {
                IMBot.sendCallConnected(owner, device, callId);
            }
        }
        processEndPoint(device, callId, nearEnd, farEnd, farEndName,
                evt.getSubjectOfCall(), isConferenceCall, true);
    }

    /**
     * Reuses the established-call path with an event holding only extensions and connection. The
     * far end therefore comes from AdditionalCallInfo and the near end stays the reporting device.
     * The call counts as inbound only when the device equals the called party number, and no
     * connected signal goes out.
     */
    private static void handleCallInformationEvent(String device,
            CallInformationEvent evt) {
        EstablishedEvent estEvt = new EstablishedEvent();
        estEvt.setExtensions(evt.getExtensions());
        estEvt.setEstablishedConnection(evt.getConnection());
        handleEstablishedEvent(device, estEvt);
    }

    /**
     * Clears the active call only when the held call is the one marked active; holding any other
     * call leaves it.
     */
    private static void handleHeldEvent(String device, HeldEvent evt) {
        FullUser user = FullUsers.update().isValidUser(device);
        if (user != null) {
            IMUser imuser = IMBot.getIMUser(user);
            if (imuser != null) {
                String callId = evt.getHeldConnection().getCallID();
                if (imuser.getCalls().getActiveCall() != null
                        && imuser.getCalls().getActiveCall().equals(callId)) {
                    imuser.getCalls().setActiveCall(null);
                }
            }
        }
    }

    /**
     * Updates the cached DND flag, posts dndState on or off to the presence service, then notifies
     * the user. The notification follows the post inside the same try, so an exception from the
     * post skips it, while a non-200 answer is only logged.
     */
    private static void handleDoNotDisturbEvent(String device,
            DoNotDisturbEvent evt) {
        FullUser user = FullUsers.update().isValidUser(device);
        if (user != null) {
            user.setDND(evt.isDoNotDisturbOn());
            String url = getOpenfireUrl() + "/plugins/sipx-openfire-presence/callstate";
            url += "?user=" + device + "&dndState="
                    + (evt.isDoNotDisturbOn() ? "on" : "off") + "&sipUserName="
                    + device;
            RestfulRequest rr = new RestfulRequest(url);
            try {
                if (!rr.post(null)) {
                    if (rr.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        LOG.error("handleDoNotDisturbEvent bad response: " + rr.getResponseCode() + " " + rr.getResult());
                    }
                }
                NotifyDNDStateChanged notification = new NotifyDNDStateChanged();
                notification.setDNDOn(evt.isDoNotDisturbOn());
                IMBot.sendEvent(user, notification);

            }catch(Exception e){
                LOG.error("exception in handleDoNotDisturbEvent Rest call ", e);
            }
        }
    }

    /**
     * Marks the retrieved call as active, replacing whatever call was active before.
     */
    private static void handleRetrievedEvent(String device, RetrievedEvent evt) {
        FullUser user = FullUsers.update().isValidUser(device);
        if (user != null) {
            IMUser imuser = IMBot.getIMUser(user);
            if (imuser != null) {
                String callId = evt.getRetrievedConnection().getCallID();
                imuser.getCalls().setActiveCall(callId);
            }
        }
    }

    /**
     * Tells the caller that the call dropped, then ends the call for the reporting device. The
     * caller is the calling party number in AdditionalCallInfo, when that is a known user.
     */
    private static void handleConnectionClearedEvent(String device,
            ConnectionClearedEvent evt) {
        String callId = evt.getDroppedConnection().getCallID();
        LOG.debug("handleConnectionClearedEvent : device : " + device + " : callId : " + callId);
        // Extensions and private data are read only for a non-null call id, but processEndPoint
        // below runs either way.
        if (callId != null) {
            CSTAPrivateData.Private privateData = evt.getExtensions().getPrivateData()
                    .getPrivate();
            AdditionalCallInfo callInfo = getCallInfo(privateData);
            if (callInfo != null) {
                String ownerNumber = callInfo.callingPartyInfo.number;
                FullUser owner = FullUsers.update().isValidUser(ownerNumber);
                if (owner != null) {
                    IMBot.sendCallDropped(owner, callId);
                }
            }
        }
        // Direction and party details are not needed to end a call, so they are all passed as
        // null.
        processEndPoint(device, callId, null, null, null, null, false, false);
    }

    /**
     * Completes a pending make-call for the reporting device and tells the caller the call is
     * proceeding.
     */
    private static void handleDeliveredEvent(String device, DeliveredEvent evt) {
        String callId = evt.getConnection().getCallID();
        // The pending entry is removed on every delivered event for this device, but only cause
        // REMAINS_IN_QUEUE sets its response, to NORMAL.
        MakeCallResponse resp = m_makeCallResponses.remove(device);
        if (resp != null) {
            if (evt.getCause() == EventCause.REMAINS_IN_QUEUE) {
                resp.setResponse(EventCause.NORMAL);
            }
        }

        if (callId != null) {
            CSTAPrivateData.Private privateData = evt.getExtensions().getPrivateData()
                    .getPrivate();
            AdditionalCallInfo callInfo = getCallInfo(privateData);
            if (callInfo != null) {
                // Here the owner is the event's calling device rather than the calling party in
                // AdditionalCallInfo, which only has to be present.
                String ownerNumber = evt.getCallingDevice()
                        .getDeviceIdentifier().getValue();
                FullUser owner = FullUsers.update().isValidUser(ownerNumber);
                if (owner != null) {
                    IMBot.sendCallProceeding(owner, device, callId);
                }
            }
        }
    }

    /**
     * Stores the failure cause in the pending make-call for this device; a null cause leaves the
     * entry pending.
     */
    private static void handleFailedEvent(String device, FailedEvent evt) {
        EventCause cause = evt.getCause();
        if (cause != null) {
            MakeCallResponse resp = m_makeCallResponses.remove(device);
            if (resp != null) {
                resp.setResponse(cause);
            }
        }
    }

    /**
     * Reports an inbox state change to the user, with the message id zero-padded to eight digits:
     * 42 becomes 00000042.
     */
    private static void handleMessageStateChanged(String device,
            AVMMessageStateChangedEvent evt) {
        VoicemailStates newState = evt.getNewState();
        FullUsers fullUsers = FullUsers.update();
        FullUser user = fullUsers.isValidUser(device);
        String messageId = String.format("%08d", evt.getMessageId());
        String newStateStr = null;

        // The checks run in sequence and a later match replaces an earlier one, so STATE_NEW is
        // sent as Unread. STATE_OLD is sent as Read, STATE_DELETED as Deleted, and any other state
        // sends nothing.
        if (newState == VoicemailStates.STATE_NEW) {
            newStateStr = "Added";
        }
        if (newState == VoicemailStates.STATE_DELETED) {
            newStateStr = "Deleted";
        }

        if (newState == VoicemailStates.STATE_OLD) {
            newStateStr = "Read";
        }

        if (newState == VoicemailStates.STATE_NEW) {
            newStateStr = "Unread";
        }

        if (newStateStr != null) {
            IMBot.sendVMFolderChanged(user, "inbox", messageId, newStateStr);
        }
    }

    /**
     * Only new or unopened messages produce an Added change in the inbox, with the same
     * eight-digit id format.
     */
    private static void handleNewMessageEvent(AVMNewMessageEvent evt) {
        if (evt.getState() == VoicemailStates.STATE_NEW
                || evt.getState() == VoicemailStates.STATE_UNOPENEND) {
            String userString = evt.getDevice().getValue();
            FullUsers fullUsers = FullUsers.update();
            FullUser user = fullUsers.isValidUser(userString);
            String messageId = String.format("%08d", evt.getMessageId());
            IMBot.sendVMFolderChanged(user, "inbox", messageId, "Added");
        }
    }

    /**
     * Fills the pending folder query for this device; an event with no pending query is dropped.
     */
    private static void handleVMFoldersEvent(String device,
            AVMFolderSnapshotEvent evt) {
        List<AVMFolderSnapshotData> folderlist = evt.getFolderList();
        VMFoldersResponse resp = m_getFoldersResponses.remove(device);
        if (resp != null) {
            resp.setResponse(folderlist);
        }
    }

    /**
     * Fills the pending message-list query for this device; an event with no pending query is
     * dropped.
     */
    private static void handleVmMessagesEvent(String device,
            AVMSnapshotEvent evt) {
        List<AVMSnapshotData> msgList = evt.getSnapshotDataList();
        VmMessagesResponse resp = m_getMessagesResponses.remove(device);
        if (resp != null) {
            resp.setResponse(msgList);
        }
    }

    /**
     * Returns the host part of the identity after '@', as bytes in the platform charset. An
     * identity without '@' throws. Every DeviceID built in this class uses it as the switching
     * sub-domain.
     */
    private static byte[] getSubDomain(User user) {
        String IPAddress = user.getIdentity().split("@")[1];
        return IPAddress.getBytes();
    }

    /**
     * Deletes the listed call log entries for the user and returns the status from sendToOnex.
     */
    public static int deleteCallLog(FullUser user, ClearCallLogs msg) {
        DeleteCallLogEntryList deleteLog = new DeleteCallLogEntryList();
        ArrayList<Long> idArray = new ArrayList<Long>();
        // The ids are converted to Long before the try, so a non-numeric id throws
        // NumberFormatException to the caller instead of returning 500.
        for (PullParsableStringType id : msg.getIds()) {
            idArray.add(Long.valueOf(id.getValue()));
        }
        deleteLog.setEntryIdList(idArray);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(deleteLog);
            // Extension and sub-domain go in the query unencoded, and the ids go in the body.
            return PostToOnex(getOneXUrl() + "/calllog?userExtension="
                    + user.getUserName() + "&switchingSubDomainIP="
                    + user.getIdentity().split("@")[1], payload);
        } catch (Exception e) {
            LOG.error("deleteCallLog exception", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    // the user's call log entries as the portal lists them (CallLogEvents in an Events list); null on error
    public static List<CallLogEntry> getCallLog(FullUser user) {
        try {
            String url = getOneXUrl() + "/calllog?userExtension="
                    + user.getUserName() + "&switchingSubDomainIP="
                    + user.getIdentity().split("@")[1];
            RestfulRequest rr = new RestfulRequest(url);
            HttpURLConnection urlConn = rr.getConnection(null);
            // A response that is not an Events list falls through to return null; a list with no
            // CallLogEvent items gives an empty list.
            if (rr.request("GET", urlConn, null)) {
                // The whole body is read and decoded as UTF-8 before conversion, and is not passed
                // through parseCSTA.
                String xml = new String(urlConn.getInputStream().readAllBytes(), "UTF-8");
                Object obj = CommonXmlPayloadConverter.getRequestObjectPayload(null, xml);
                if (obj instanceof Events) {
                    List<CallLogEntry> entries = new ArrayList<CallLogEntry>();
                    for (Object item : ((Events) obj).getAny()) {
                        if (item instanceof CallLogEvent) {
                            entries.add(((CallLogEvent) item).getEntry());
                        }
                    }
                    return entries;
                }
            } else {
                LOG.error("getCallLog bad response: " + rr.getResponseCode()
                        + " " + rr.getResult());
            }
        } catch (Exception e) {
            LOG.error("getCallLog exception", e);
        }
        return null;
    }

    // get the call state for the user
    public static void CSTAGetCallState(User user) {
        // Builds a SnapshotDevice for the user's dialing number. The POST response goes through
        // sendToOnex like any other, and failures are only logged.
        SnapshotDevice snapShot = new SnapshotDevice();
        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DIALING_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        snapShot.setSnapshotObject(deviceId);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(snapShot);
            PostToOnex(getOneXUrl() + "/snapshot", payload);
        } catch (Exception e) {
            LOG.error("CSTADisconnect exception: ", e);
        }
    }

    /**
     * Returns true without contacting anything under testing or when no URL is configured.
     * Otherwise it logs in only while no session id exists; CSTALogin's response passes through
     * parseCSTA, which sets m_clientSessionId, and only then is the event subscription posted.
     */
    public static boolean IPOConnect() {
        if (ImbotConfiguration.isTesting()) {
            return true;
        }
        if (getOneXUrl() != null) {
            if (m_clientSessionId == null) {
                CSTALogin();
                if (m_clientSessionId != null) {
                    // The subscription is posted only after a session id is obtained; its result
                    // is not checked.
                    CSTASubscribe();
                }
            }
            // The result also needs FullUsers to be initialized, so a logged-in session can still
            // report false.
            return m_clientSessionId != null && FullUsers.isInitialized();
        }
        return true;
    }

    /**
     * Posts a mailbox snapshot request for the user, and on 200 parks resp under the user name for
     * handleVmMessagesEvent before calling resp.getMessages(). A non-200 result comes back in resp
     * with no map entry, and an exception gives 500.
     */
    public static VmMessagesResponse queryVmMessages(User user) {
        AVMSnapshotVoiceMailbox getMsgs = new AVMSnapshotVoiceMailbox();
        VmMessagesResponse resp = new VmMessagesResponse();
        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        getMsgs.setDevice(deviceId);

        // Holding the user's lock keeps two queries on the same user object from running this
        // block at once; the pending map holds only one entry per name.
        synchronized (user) {
            try {
                String payload = CommonXmlPayloadConverter
                        .getCstaXmlPayload(getMsgs);
                int result = PostToOnex(getOneXUrl() + "/voicemail/getMessages",
                        payload);
                resp.setHttpResult(result);
                if (result == HttpURLConnection.HTTP_OK) {
                    m_getMessagesResponses.put(user.getUserName(), resp);
                    resp.getMessages();
                }
                return resp;
            } catch (Exception e) {
                resp.setHttpResult(HttpURLConnection.HTTP_INTERNAL_ERROR);
                return resp;
            }
        }
    }

    /**
     * Follows the same pattern as queryVmMessages for folder names, with the locale sent in the
     * request.
     */
    public static VMFoldersResponse queryFolderNames(User user, String locale) {
        AVMGetFolders getFolders = new AVMGetFolders();
        VMFoldersResponse resp = new VMFoldersResponse();
        getFolders.setLocale(locale);

        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        getFolders.setDevice(deviceId);

        synchronized (user) {
            try {
                String payload = CommonXmlPayloadConverter
                        .getCstaXmlPayload(getFolders);
                int result = PostToOnex(getOneXUrl() + "/voicemail/getFolders",
                        payload);
                resp.setHttpResult(result);
                if (result == HttpURLConnection.HTTP_OK) {
                    // The pending entry exists only after the POST has returned 200.
                    m_getFoldersResponses.put(user.getUserName(), resp);
                    resp.getFolders();
                }
                return resp;
            } catch (Exception e) {
                e.printStackTrace();
                resp.setHttpResult(HttpURLConnection.HTTP_INTERNAL_ERROR);
                return resp;
            }
        }
    }

    /**
     * Maps a directory record to a personal DirectoryContact, putting the full name into the
     * first-name field. With add set, the contact is placed in group 0.
     */
    static DirectoryContact mapToDirectoryContact(DirectoryRecord record, boolean add) {
        DirectoryContact contact = new DirectoryContact();

        contact.setContactType(ContactType.PERSONAL);
        contact.setFirstName(record.getFullName());
        contact.setHomePhone(record.getHomePhone());
        contact.setId(record.getId());
        contact.setMobilePhone(record.getMobilePhone());
        contact.setOtherEmail(record.getOtherEmail());
        contact.setOtherPhone(record.getOtherPhone());
        contact.setPersonalEmail(record.getHomeEmail());
        contact.setPersonalId(record.getPersonalId());
        contact.setPrimaryEmail(record.getPrimEmail());
        contact.setPrimaryPhone(record.getPrimPhone());

        if (add) {
            DirectoryContactGroup dirGroup = new DirectoryContactGroup();
            dirGroup.setGroupID(0L);
            contact.getGroups().add(dirGroup);
        }

        // Set to empty first, so a record without a foreign XMPP id still sends an empty value.
        contact.setGmailXMPPId("");
        if (record.getXmppIds() != null) {
            // Ids are split on ';'. For example, "b@ours;b@other" gives system JID b@ours with
            // data b, and the other id b@other. Every id, matched or not, is also added to the
            // list.
            String[] xmppIds = record.getXmppIds().split(";");
            if (xmppIds != null) {
                String ourXmppDomain = ImbotConfiguration.get()
                        .getSipxchangeDomainName();
                for (String xmppId : xmppIds) {
                    String domain = StringUtils.parseServer(xmppId);
                    if (domain != null) {
                        // The server part is compared with the configured domain ignoring case.
                        if (domain.equalsIgnoreCase(ourXmppDomain)) {
                            contact.setSysJID(xmppId);
                            contact.setData(StringUtils.parseName(xmppId));
                        } else {
                            // we only support one non-system XMPP id for now
                            contact.setGmailXMPPId(xmppId);
                        }
                    }
                    contact.getXmppIds().add(xmppId);
                }
            }
        }

        contact.setWorkEmail(record.getWorkEmail());
        contact.setWorkPhone(record.getWorkPhone());

        return contact;
    }

    /**
     * Creates the contact with PUT on the personal directory path; modify uses POST and delete
     * uses DELETE on the same path.
     */
    public static int addPersonalDirectoryContact(FullUser user, AddPersonalDirectoryContact msg) {

        try {
            // The extension is URL-encoded as UTF-8 here, unlike the call log and configuration
            // URLs.
            String url = getOneXUrl() + "/directory/personal?userExtension="
                    + URLEncoder.encode(user.getUserName(), "UTF-8");
            PersonalDirectoryContact contact = new PersonalDirectoryContact();

            contact.setContact(mapToDirectoryContact(msg.getDirectoryRecord(), true));
            String payload = CommonXmlPayloadConverter.getCstaXmlPayload(contact);

            return PutToOnex(url, payload);

        } catch (Exception e) {
            LOG.error("addPersonalDirectoryContact exception: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    // modify a contact in the user's Personal Contact directory
    public static int modifyPersonalDirectoryContact(FullUser user, ModifyPersonalDirectoryContact msg) {
        try {
            String url = getOneXUrl() + "/directory/personal?userExtension="
                    + URLEncoder.encode(user.getUserName(), "UTF-8");

            PersonalDirectoryContact contact = new PersonalDirectoryContact();

            contact.setContact(mapToDirectoryContact(msg.getDirectoryRecord(), false));

            String payload = CommonXmlPayloadConverter.getCstaXmlPayload(contact);

            return PostToOnex(url, payload);

        } catch (Exception e) {
            LOG.error("modifyPersonalDirectoryContact exception: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Removes the contact with a DELETE request and no body.
     */
    public static int deletePersonalDirectoryContact(FullUser user, DeletePersonalDirectoryContact msg) {
        try {
            String url = getOneXUrl() + "/directory/personal?userExtension="
                    + URLEncoder.encode(user.getUserName(), "UTF-8");
            // The record's id and personal id go in the query as decimal text.
            url = url.concat("&id=");
            url = url.concat(String.valueOf(msg.getDirectoryRecord().getId()));
            url = url.concat("&personalID=");
            url = url.concat(String.valueOf(msg.getDirectoryRecord().getPersonalId()));

            return DeleteFromOnex(url);

        } catch (Exception e) {
            LOG.error("modifyPersonalDirectoryContact exception: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Joins the active and held calls into a conference; an exception returns 500 without logging.
     */
    public static int addToAdhocConference(AddToAdhocConference msg) {
        ConferenceCall confCmd = new ConferenceCall();
        ConnectionID activeCallId = new ConnectionID(msg.getActiveCallId());
        ConnectionID heldCallId = new ConnectionID(msg.getHeldCallId());
        confCmd.setActiveCall(activeCallId);
        confCmd.setHeldCall(heldCallId);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(confCmd);
            return PostToOnex(getOneXUrl() + "/callcontrol/conferenceCall",
                    payload);
        } catch (Exception e) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Posts the old and new passwords as URL-encoded query parameters with no body and returns the
     * parsed response. A bad status, an exception, or a body without a UserPasswordChangeResponse
     * gives null.
     */
    public static UserPasswordChangeResponse changePassword(FullUser user,
            String oldPassword, String newPassword) {
        try {
            // The jabber id is sent unchanged here, whereas authenticateUser turns its underscores
            // into spaces.
            String userName = user.getJabberId();
            String url = getOneXUrl() + "/security/changeUserPassword?username="
                    + URLEncoder.encode(userName, "UTF-8") + "&oldPassword="
                    + URLEncoder.encode(oldPassword, "UTF-8") + "&newPassword="
                    + URLEncoder.encode(newPassword, "UTF-8");
            RestfulRequest rr = new RestfulRequest(url);
            HttpURLConnection urlConn = rr.getConnection(null);
            if (rr.request("POST", urlConn, null)) {
                return (UserPasswordChangeResponse) parseCSTA(urlConn
                        .getInputStream());
            } else {
                LOG.error("changePassword bad response: " + rr.getResponseCode()
                        + " " + rr.getResult());
            }
        } catch (Exception e) {
            LOG.error("changePassword exception: ", e);
        }
        return null;
    }

    /**
     * Fetches the security settings for the user's jabber id; null on a bad status or an
     * exception.
     */
    public static SecuritySettings getPasswordComplexityRules(FullUser user) {
        try {
            String userName = user.getJabberId();
            String url = getOneXUrl() + "/security/settings?username="
                    + URLEncoder.encode(userName, "UTF-8")
                    + "&include=IpoUser";
            RestfulRequest rr = new RestfulRequest(url);
            HttpURLConnection urlConn = rr.getConnection(null);
            if (rr.request("GET", urlConn, null)) {
                return (SecuritySettings) parseCSTA(urlConn.getInputStream());
            } else {
                LOG.error("getPasswordComplexityRules bad response: "
                        + rr.getResponseCode() + " " + rr.getResult());
            }
        } catch (Exception e) {
            LOG.error("getPasswordComplexityRules exception: ", e);
        }
        return null;
    }

    /**
     * A null user selects the system directory, any other the user's personal one; null on any
     * failure.
     */
    public static DirectorySearchResponse getDirectory(FullUser user) {
        try {
            String url;
            if (user == null) {
                // get the system directory
                url = getOneXUrl() + "/directory";
            } else {
                // get the given user's personal directory
                url = getOneXUrl() + "/directory/personal?userExtension="
                        + URLEncoder.encode(user.getUserName(), "UTF-8");
            }
            RestfulRequest rr = new RestfulRequest(url);
            HttpURLConnection urlConn = rr.getConnection(null);
            if (rr.request("GET", urlConn, null)) {
                return (DirectorySearchResponse) parseCSTA(urlConn.getInputStream());
            } else {
                LOG.error("getDirectory bad response: " + rr.getResponseCode()
                        + " " + rr.getResult());
            }
        } catch (Exception e) {
            LOG.error("getDirectory exception: ", e);
        }
        return null;
    }

    /**
     * NOT_READY is kept apart from NOT_AUTHENTICATED: it marks a 503 answer or a missing session
     * rather than rejected credentials.
     */
    public enum AuthResult
    {
        AUTHENTICATED,
        NOT_AUTHENTICATED,
        FORCE_PASSWORD_CHANGE,
        NOT_READY;
    }

    /**
     * Authenticates the user's password against /session/authenticateUserPassword.
     */
    public static AuthResult authenticateUser(FullUser user, String password) {

        UserPasswordAuthenticateResponse authResponse = null;
        AuthResult authResult = AuthResult.NOT_AUTHENTICATED;

        try {
            String url = getOneXUrl() + "/session/authenticateUserPassword";
            // change the underscores in the username to spaces
            String userName = user.getJabberId();
            // For example, a_b becomes a b.
            userName = userName.replaceAll("_", " ");
            url = url.concat("?username=" +
                    URLEncoder.encode(userName, "UTF-8"));
            // The password bytes in the platform charset are Base64-encoded and then URL-encoded
            // into the query.
            String encodedPassword = new String
                    (Base64.encodeBase64(password.getBytes()));
            url = url.concat("&password=" +
                    URLEncoder.encode(encodedPassword, "UTF-8"));
            RestfulRequest rr = new RestfulRequest(url);
            HttpURLConnection urlConn = rr.getConnection(null);
            // The boolean result is ignored; the status code alone decides.
            rr.request("GET", urlConn, null);
            int result = rr.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                authResponse = (UserPasswordAuthenticateResponse)
                                 parseCSTA(urlConn.getInputStream());
                // With return code 1, auth code 0 gives AUTHENTICATED, 128 gives
                // FORCE_PASSWORD_CHANGE, and any other code stays NOT_AUTHENTICATED.
                if (authResponse != null
                        && authResponse.getAuthReturnCode() == 1) {
                    if (authResponse.getAuthenticationInfo().getCode() == 0) {
                        authResult = AuthResult.AUTHENTICATED;
                    }
                    if (authResponse.getAuthenticationInfo().getCode() == 128) {
                        authResult = AuthResult.FORCE_PASSWORD_CHANGE;
                    }
                    // Runs whenever the return code is 1, whatever the auth code, including a
                    // refused one.
                    PersonalDirectoryManager.getInstance().syncPersonalDirectoryForRoster(user);
                }
            } else if (result == HttpURLConnection.HTTP_UNAVAILABLE ||
                      m_clientSessionId == null) {
                authResult = AuthResult.NOT_READY;
            }
        } catch (Exception e) {
            LOG.error("authenticateUser exception: ", e);
        }
        return authResult;
    }

    /**
     * Reads the user's SCSUserData with the extension appended unencoded; null on a bad status or
     * an exception.
     */
    private static SCSUserData getSCSUserData(FullUser user) {
        String url = getOneXUrl() + "/configuration/userdata/" +
                "scsuserdata?extension=" + user.getUserName();
        RestfulRequest rr = new RestfulRequest(url);
        try {
            HttpURLConnection urlConn = rr.getConnection(null);
            if (rr.request("GET", urlConn, null)) {
                return (SCSUserData) parseCSTA(urlConn.getInputStream());
            } else {
                LOG.error("getSCSUserData bad response: " + rr.getResponseCode() + " " + rr.getResult());
            }
        } catch (Exception e) {
            LOG.error("getSCSUserData exception: ", e);
        }
        return null;
    }

    /**
     * Loads the twinning number, enabled flag and allowed flag once per user. After a successful
     * read the user is marked initialized and later calls return at once. On failure nothing is
     * marked, so the next call tries again.
     */
    public static void getTwinningConfig(FullUser user) {
       if(user.isTwinningInitialied()) {
           return;
       }

        String url = getOneXUrl() + "/configuration/userdata" +
                "?include=MobileTwinning&extension=" + user.getUserName();
        RestfulRequest rr = new RestfulRequest(url);
        try {
            HttpURLConnection urlConn = rr.getConnection(null);
            if (rr.request("GET", urlConn, null)) {
                UserConfigSettings config = (UserConfigSettings)
                        parseCSTA(urlConn.getInputStream());
                if (config != null) {
                    String num = config.getMobileTwinningNumber();
                    // Null flags from the server count as false.
                    Boolean enabled = config.isMobileTwinningEnabled();
                    boolean isEnabled = false;
                    if(enabled != null) {
                        isEnabled = enabled.booleanValue();
                    }
                    Boolean allowed = config.isMobilityFeaturesEnabled();
                    boolean isAllowed = false;
                    if (allowed != null) {
                        isAllowed = allowed.booleanValue();
                    }
                    user.setTwinningPhoneNumber(num);
                    user.setTwinningEnabled(isEnabled);
                    user.setTwinningAllowed(isAllowed);
                    user.setTwinningInitialized();
                }
            } else {
                LOG.error("getTwinningConfig bad response: " + rr.getResponseCode() + " " + rr.getResult());
            }
        } catch (Exception e) {
            LOG.error("getTwinningConfig exception: ", e);
        }
    }

    /**
     * Updates the cached number and enabled flag before posting, so they hold the new values even
     * when the post fails. The allowed flag is neither sent nor changed.
     */
    public static int SetTwinningConfig(FullUser user, String phoneNum, boolean enable) {
        UserConfigSettings settings = new UserConfigSettings();
        settings.setMobileTwinningEnabled(enable);
        settings.setMobileTwinningNumber(phoneNum);
        user.setTwinningPhoneNumber(phoneNum);
        user.setTwinningEnabled(enable);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(settings);
            return PostToOnex(getOneXUrl() +
                    "/configuration/userdata?extension=" +
                    user.getUserName(), payload);
        } catch (Exception e) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Read-modify-write: fetches the current SCSUserData, replaces only the non-null numbers and
     * posts the whole object back. A failed read returns 500 without posting.
     */
    public static int setCellHomeNumbers(FullUser user, String cell, String home) {
        SCSUserData userData = getSCSUserData(user);
        if (userData == null) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        if(cell != null) {
            userData.setCellPhoneNumber(cell);
        }
        if(home != null) {
            userData.setHomePhoneNumber(home);
        }
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(userData);
            return PostToOnex(getOneXUrl() +
                    "/configuration/userdata/scsuserdata?extension=" +
                    user.getUserName(), payload);
        } catch (Exception e) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Returns only the HTTP status; any result object in the response passes through parseCSTA
     * like every other response.
     */
    public static int getDoNotDisturb(User user) {
        GetDoNotDisturb dndCmd = new GetDoNotDisturb();
        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DIALING_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        dndCmd.setDevice(deviceId);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(dndCmd);
            return PostToOnex(getOneXUrl() + "/logicaldevice/getDoNotDisturb",
                    payload);
        } catch (Exception e) {
            LOG.error("getDoNotDisturb exception: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    public static int setDNDState(User user, boolean setOn) {
        SetDoNotDisturb dndCmd = new SetDoNotDisturb();
        DeviceID deviceId = new DeviceID();
        // This request addresses the user by DEVICE_NUMBER, whereas getDoNotDisturb uses
        // DIALING_NUMBER.
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        dndCmd.setDevice(deviceId);
        dndCmd.setDoNotDisturbOn(setOn);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(dndCmd);
            return PostToOnex(getOneXUrl() + "/logicaldevice/setDoNotDisturb",
                    payload);
        } catch (Exception e) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    public static int deleteMessage(User user, String msgId) {
        AVMDeleteMessage deleteCmd = new AVMDeleteMessage();
        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        deleteCmd.setDevice(deviceId);
        // Parsed before the try, so a non-numeric id throws NumberFormatException; a zero-padded
        // id such as 00000042 parses to 42.
        deleteCmd.setMessage(Long.parseLong(msgId));
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(deleteCmd);
            return PostToOnex(getOneXUrl() + "/voicemail/deleteMessage",
                    payload);
        } catch (Exception e) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    public static int changeMessageState(User user, String msgId,
            boolean toUnread) {
        AVMSetMessageState setCmd = new AVMSetMessageState();
        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        setCmd.setDevice(deviceId);
        setCmd.setMessage(Long.parseLong(msgId));
        // toUnread maps to STATE_NEW and otherwise to STATE_OLD, the states
        // handleMessageStateChanged reports as Unread and Read.
        if (toUnread) {
            setCmd.setNewState(VoicemailStates.STATE_NEW);
        } else {
            setCmd.setNewState(VoicemailStates.STATE_OLD);
        }
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(setCmd);
            return PostToOnex(getOneXUrl() + "/voicemail/setMessageState",
                    payload);
        } catch (Exception e) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Moves the message into folderName in the user's mailbox; msgId is parsed as in
     * deleteMessage.
     */
    public static int moveMessage(User user, String msgId, String folderName) {
        AVMMoveMessage moveCmd = new AVMMoveMessage();
        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getUserName());
        moveCmd.setDevice(deviceId);
        moveCmd.setMessage(Long.parseLong(msgId));
        moveCmd.setFolderName(folderName);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(moveCmd);
            return PostToOnex(getOneXUrl() + "/voicemail/moveMessage",
                    payload);
        } catch (Exception e) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    private static OpenApiResponse callOnex(
            OpenApiRequest.HttpMethod method, String url,
            HashMap<String, String> parms, Object payload) {

        new OpenApiRequest(
                getClientSessionId(),
                method, url, parms, payload);

       return null;
    }

    private static int GetFromOnex(String url, String payload) {
        LOG.debug("Getting from: " + url);
        LOG.debug(payload);
        return sendToOnex("GET", url, payload);
    }

    /**
     * Logs URL and payload at debug level, then sends with POST.
     */
    private static int PostToOnex(String url, String payload) {
        LOG.debug("Posting to: " + url);
        LOG.debug(payload);
        return sendToOnex("POST", url, payload);
    }

    private static int PutToOnex(String url, String payload) {
        LOG.debug("Putting to: " + url);
        LOG.debug(payload);
        return sendToOnex("PUT", url, payload);
    }

    /**
     * A DELETE request carries no payload, so only the URL is logged.
     */
    private static int DeleteFromOnex(String url) {
        LOG.debug("Deleting to: " + url);
        return sendToOnex("DELETE", url, null);
    }

    /**
     * Sends one request and returns 200 when RestfulRequest reports success, otherwise the
     * response code; exceptions give 500.
     */
    private static int sendToOnex(String restMethod, String url, String payLoad) {
        RestfulRequest rr = new RestfulRequest(url);
        try {
            HttpURLConnection urlConn = rr.getConnection(null);
            if (rr.request(restMethod, urlConn, payLoad)) {
                // the response body is parsed as well; it may carry a login
                // response or events
                parseCSTA(urlConn.getInputStream());
                // 200 is returned whatever success code the server sent, and the object parseCSTA
                // returned is dropped.
                return HttpURLConnection.HTTP_OK;
            } else {
                LOG.error("sendToOnex bad response: " + rr.getResponseCode() + " " + rr.getResult());
                return rr.getResponseCode();
            }
        } catch (Exception e) {
            LOG.error("sendToOnex exception: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Starts a call and returns the outcome as an EventCause. Known callers use makeCall, while
     * conferences and unknown callers use proxyMakeCall on behalf of the agent. On 200 the
     * response stored by handleDeliveredEvent or handleFailedEvent is returned; other statuses and
     * exceptions give RESOURCES_NOT_AVAILABLE.
     */
    public static EventCause CSTAMakeCall(FullUser agent, String callingNum,
            String calledNum, boolean isConference, boolean callingMyself,
            String correlator, String accountCode, String subject) {

        // For example, calling a@h with called b becomes calling b with called a@h.
        if (isConference) {
            // the conference starter is the callingNum, and the conference URI
            // is the
            // calledNum.
            String temp = calledNum;
            calledNum = callingNum;
            callingNum = temp;
        }
        // Only the user part is kept: 101@host becomes 101.
        callingNum = callingNum.split("@")[0];

        FullUser callingUser = FullUsers.update().isValidUser(callingNum);
        // For example, agent 101 asking to call from 102, a known user, is BLOCKED, while a call
        // from an outside number goes through proxyMakeCall.
        if (callingUser != null && !agent.getUserName().equals(callingNum)
                && !isConference) {
            return EventCause.BLOCKED;
        }

        // A missing correlator gets a random UUID, and null account code and subject become empty
        // strings for the request objects.
        if (correlator == null || correlator.length() == 0) {
            correlator = UUID.randomUUID().toString();
        }

        if (accountCode == null) {
            accountCode = "";
        }

        if (subject == null) {
            subject = "";
        }
        MakeCallResponse resp = new MakeCallResponse();
        // Registered before the post, and keyed by the agent's user part, which must match the
        // device of the delivered or failed event for the response to be filled.
        m_makeCallResponses.put(agent.getIdentity().split("@")[0], resp);

        try {
            int httpResult;

            // use makeCall for an outgoing call from a known user
            if (!isConference && callingUser != null) {

                // Caller extension and sub-domain come from the calling user's identity; only the
                // user part of the called number is sent.
                CommonMakeCall makeCall = new CommonMakeCall(callingUser
                        .getIdentity().split("@")[0], callingUser.getIdentity()
                        .split("@")[1], calledNum.split("@")[0], correlator,
                        accountCode, "", subject, -1L);

                String payload = CommonXmlPayloadConverter
                        .getCstaXmlPayload(makeCall);
                httpResult = PostToOnex(getOneXUrl() + "/callcontrol/makeCall",
                        payload);
            } else {

                // use proxyMakeCall for conferences and unknown callers
                CommonProxyMakeCall proxyCall = new CommonProxyMakeCall(agent
                        .getIdentity().split("@")[0], agent.getIdentity()
                        .split("@")[1], callingNum, calledNum.split("@")[0],
                        correlator, accountCode, "", subject, isConference,
                        callingMyself);
                String payload = CommonXmlPayloadConverter
                        .getCstaXmlPayload(proxyCall);
                httpResult = PostToOnex(getOneXUrl()
                        + "/callcontrol/proxyMakeCall", payload);
            }
            // A transport failure never reaches resp.getResponse, and its entry stays in the
            // pending map until a matching event removes it.
            if (httpResult == HttpURLConnection.HTTP_OK) {
                return resp.getResponse();
            }
            return EventCause.RESOURCES_NOT_AVAILABLE;
        } catch (Exception e) {
            LOG.error("CSTAMakeCall failure: ", e);
            return EventCause.RESOURCES_NOT_AVAILABLE;
        }
    }

    /**
     * Starts recording with the user's number as requesting device, or stops it by connection
     * only; returns the HTTP status.
     */
    public static int CSTARecordCall(User user, String callId, boolean isStop) {
        ConnectionID id = new ConnectionID(callId);
        try {
            int httpResult;
            if (!isStop) {
                ARSRecordCall startCmd = new ARSRecordCall();
                startCmd.setConnection(id);

                DeviceID device = new DeviceID();
                device.setValue(user.getUserName());
                device.setSwitchingSubDomainInformationElements(getSubDomain(user));
                device.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
                startCmd.setRequestingDevice(device);

                String payload = CommonXmlPayloadConverter
                        .getCstaXmlPayload(startCmd);
                httpResult = PostToOnex(getOneXUrl() + "/callcontrol/recordCall",
                        payload);
            } else {
                ARSStopRecordCall stopCmd = new ARSStopRecordCall();
                stopCmd.setConnection(id);

                // no requestingDevice for stop Call Recording

                String payload = CommonXmlPayloadConverter
                        .getCstaXmlPayload(stopCmd);
                httpResult = PostToOnex(getOneXUrl() + "/callcontrol/stopRecordCall",
                        payload);
            }
            return httpResult;
        } catch (Exception e) {
            LOG.error("CSTARecordCall failure: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Moves the call to the user's own dialing number and returns the HTTP status.
     */
    public static int CSTAHandOffCall(User user, String callId) {
        MoveCall moveCall = new MoveCall();
        moveCall.setCallId(callId);

        DeviceID destinationDevice = new DeviceID();
        destinationDevice.setTypeOfNumber(TypeOfNumberEnum.DIALING_NUMBER);
        destinationDevice.setSwitchingSubDomainInformationElements(getSubDomain(user));
        destinationDevice.setValue(user.getUserName());
        moveCall.setDevice(destinationDevice);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(moveCall);
            return PostToOnex(getOneXUrl() + "/callcontrol/movecall",
                    payload);
        } catch (Exception e) {
            LOG.error("CSTAHandOffCall exception: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * The destination is sent as a bare number, with no number type or sub-domain.
     */
    public static int CSTATransferCall(String callId, String destination) {
        ConnectionID id = new ConnectionID(callId);
        SingleStepTransferCall transferCmd = new SingleStepTransferCall();
        transferCmd.setActiveCall(id);

        DeviceID destinationDevice = new DeviceID();
        destinationDevice.setValue(destination);
        transferCmd.setTransferredTo(destinationDevice);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(transferCmd);
            return PostToOnex(getOneXUrl()
                    + "/callcontrol/singleStepTransferCall", payload);
        } catch (Exception e) {
            LOG.error("transferCall exception: ", e);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    // mute this specific call on this phone
    public static void CSTAMute(String callId, boolean mute) {
        SetMicrophoneMute muteCall = new SetMicrophoneMute();
        muteCall.setMicrophoneMuteOn(mute);
        CSTACommonArguments args = new CSTACommonArguments();
        CSTAPrivateData privData = new CSTAPrivateData();
        // The call id travels as private data bytes in the platform charset, and no device is set.
        privData.setString(callId.getBytes());
        args.setPrivateData(privData);
        muteCall.setExtensions(args);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(muteCall);
            PostToOnex(getOneXUrl() + "/physicaldevice/setMicrophoneMute",
                    payload);
        } catch (Exception e) {
            LOG.error("CSTAMute exception: ", e);
        }
    }

    /**
     * Mutes a conference participant through the conference call id mapped from confName. An
     * unmapped name passes null as the id.
     */
    public static void CSTAMute(String confName, String participantId,
            boolean mute) {
        String correlator = UUID.randomUUID().toString();
        CommonMuteCall muteCall = new CommonMuteCall(
                m_confConfNameToConfCallId.get(confName), participantId, mute,
                correlator);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(muteCall);
            PostToOnex(getOneXUrl() + "/physicaldevice/setMicrophoneMute",
                    payload);
        } catch (Exception e) {
            LOG.error("CSTAMute exception: ", e);
        }
    }

    /**
     * Drops one participant from a mapped conference, using the same id lookup as the conference
     * mute.
     */
    public static void CSTADisconnect(String confName, String participantId) {
        CommonClearConnection clearCall = new CommonClearConnection(
                m_confConfNameToConfCallId.get(confName), participantId);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(clearCall);
            PostToOnex(getOneXUrl() + "/callcontrol/clearConnection", payload);
        } catch (Exception e) {
            LOG.error("CSTADisconnect exception: ", e);
        }
    }

    /**
     * Clears a connection identified by the call id alone.
     */
    public static void CSTADisconnect(String callId) {
        CommonClearConnection clearCall = new CommonClearConnection(callId);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(clearCall);
            PostToOnex(getOneXUrl() + "/callcontrol/clearConnection", payload);
        } catch (Exception e) {
            LOG.error("CSTADisconnect exception: ", e);
        }
    }

    /**
     * Locks or unlocks the user's conference, addressed by the user's conference number.
     */
    public static void CSTALock(FullUser user, boolean lock) {
        SetLockRequest lockConf = new SetLockRequest();
        DeviceID deviceId = new DeviceID();
        deviceId.setTypeOfNumber(TypeOfNumberEnum.DIALING_NUMBER);
        deviceId.setSwitchingSubDomainInformationElements(getSubDomain(user));
        deviceId.setValue(user.getConfNum());
        lockConf.setDevice(deviceId);
        lockConf.setIsConfLocked(lock);
        // The unique id is added only when the conference is currently mapped; otherwise the
        // request carries the device alone.
        String confId = m_confConfNameToConfCallId.get(user.getConfName());
        if (confId != null) {
            lockConf.setConfUniqueId(confId);
        }
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(lockConf);
            PostToOnex(getOneXUrl() + "/callcontrol/lockConference", payload);
        } catch (Exception e) {
            LOG.error("CSTALock exception: ", e);
        }
    }

    /**
     * Plays a voicemail to listenNumber, in VOIP or desk phone mode, for the user's mailbox;
     * errors are only logged.
     */
    public static void CSTAListen(User user, String listenNumber,
            boolean isVoipClient) {
        AVMListenMessage listen = new AVMListenMessage();
        DeviceID listenDevice = new DeviceID();
        listenDevice.setValue(listenNumber);
        listen.setListenDevice(listenDevice);
        if (isVoipClient) {
            listen.setClientMode(OneXClientModeEnum.VOIP);
        } else {
            listen.setClientMode(OneXClientModeEnum.DESKPHONE);
        }
        DeviceID targetDevice = new DeviceID();
        targetDevice.setValue(user.getUserName());
        targetDevice.setSwitchingSubDomainInformationElements(getSubDomain(user));
        targetDevice.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        listen.setTargetDevice(targetDevice);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(listen);
            PostToOnex(getOneXUrl() + "/voicemail/listenMessage", payload);
        } catch (Exception e) {
            LOG.error("CSTAListen exception: ", e);
        }
    }

    /**
     * Picks up voicemail to pickupDevice, in VOIP or desk phone mode, for the user's mailbox;
     * errors are only logged.
     */
    public static void CSTAPickup(User user, String listenNumber,
            boolean isVoipClient) {
        AVMPickupMessage pickup = new AVMPickupMessage();
        DeviceID pickupDevice = new DeviceID();
        pickupDevice.setValue(listenNumber);
        pickup.setPickupDevice(pickupDevice);
        if (isVoipClient) {
            pickup.setClientMode(OneXClientModeEnum.VOIP);
        } else {
            pickup.setClientMode(OneXClientModeEnum.DESKPHONE);
        }
        DeviceID targetDevice = new DeviceID();
        targetDevice.setValue(user.getUserName());
        targetDevice.setSwitchingSubDomainInformationElements(getSubDomain(user));
        targetDevice.setTypeOfNumber(TypeOfNumberEnum.DEVICE_NUMBER);
        pickup.setTargetDevice(targetDevice);
        try {
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(pickup);
            PostToOnex(getOneXUrl() + "/voicemail/pickupMessage", payload);
        } catch (Exception e) {
            LOG.error("CSTAPickup exception: ", e);
        }
    }

    /**
     * Logs in with the configured account under application name scs. Success shows only through
     * m_clientSessionId, which parseCSTA sets from the response.
     */
    private static void CSTALogin() {
        UserLoginRequest login = new UserLoginRequest();
        login.setApplicationName("scs");
        login.setUserName(ImbotConfiguration.get().getOneXUser());
        login.setUserPassword(ImbotConfiguration.get().getOneXPassword());
        try {
            String payload = CommonXmlPayloadConverter.getCstaXmlPayload(login);
            // the login payload carries credentials, so only the url is logged
            String url = getOneXUrl() + "/session";
            LOG.debug("Posting to: " + url);
            sendToOnex("POST", url, payload);
        } catch (Exception e) {
            LOG.error("CSTALogin exception: ", e);
        }
    }

    /**
     * Subscribes to twelve event types. With the justTesting property set, events are delivered by
     * POST to this servlet's /ipo/rest path, on the host of getOneXUrl() and the configured HTTP
     * port; otherwise the CALLBACK method is requested. Failures are only logged.
     */
    private static void CSTASubscribe() {
        try {
            Subscription subscribe = new Subscription();
            if (System.getProperty("justTesting") != null) {
                URL url = new URL(getOneXUrl());
                String callbackUrl = "http://" + url.getHost() + ':'
                        + ImbotConfiguration.get().getHttpPort() + "/ipo/rest";
                subscribe.setHttpMethod(HttpMethod.POST);
                subscribe.setCallBackUrl(callbackUrl);
            } else {
                subscribe.setHttpMethod(HttpMethod.CALLBACK);
            }
            List<EventType> eventTypes = subscribe.getEventTypes();
            eventTypes.add(EventType.CALL_CONTROL_FEATURES_EVENTS);
            eventTypes.add(EventType.VOICEMAIL_SERVICES_EVENTS);
            eventTypes.add(EventType.PHYSICAL_DEVICE_FEATURES_EVENTS);
            eventTypes.add(EventType.SNAPSHOT_SERVICES_CALLBACK_EVENTS);
            eventTypes.add(EventType.LOGICAL_DEVICE_FEATURES_EVENTS);
            eventTypes.add(EventType.DIRECTORY_EVENTS);
            eventTypes.add(EventType.CALL_LOG_EVENTS);
            eventTypes.add(EventType.IPO_CONFIG_CHANGE_EVENTS);
            eventTypes.add(EventType.CALL_ASSOCIATED_FEATURES_EVENTS);
            eventTypes.add(EventType.DEVICE_MAINTENANCE_EVENTS);
            eventTypes.add(EventType.RECORDING_SERVICES_EVENTS);
            eventTypes.add(EventType.LOGOUT_EVENTS);
            String payload = CommonXmlPayloadConverter
                    .getCstaXmlPayload(subscribe);
            PostToOnex(getOneXUrl() + "/subscription", payload);
        } catch (Exception e) {
            LOG.error("CSTASubscribe exception: ", e);
        }
    }

    /**
     * Dispatches one event by payload type; an event with no payload is ignored.
     */
    private static void processEvent(Event event) {

        // The monitored device the event was reported for; most handlers use it to find the user.
        String device = event.getDevice();
        Object obj = event.getAny();
        if (obj == null) {
            return;
        }
        try {
            // Connection cleared, established and call information events run under
            // m_callEventsSynchronizer, and every other handled type runs under the class lock.
            if (obj instanceof ConnectionClearedEvent
                    || obj instanceof EstablishedEvent
                    || obj instanceof CallInformationEvent) {
                synchronized (m_callEventsSynchronizer) {
                    if (obj instanceof ConnectionClearedEvent) {
                        ConnectionClearedEvent evt = (ConnectionClearedEvent) obj;
                        handleConnectionClearedEvent(device, evt);
                    } else if (obj instanceof EstablishedEvent) {
                        EstablishedEvent evt = (EstablishedEvent) obj;
                        handleEstablishedEvent(device, evt);
                    } else if (obj instanceof CallInformationEvent) {
                        CallInformationEvent evt = (CallInformationEvent) obj;
                        handleCallInformationEvent(device, evt);
                    }
                }
            } else {
                synchronized (IPOServlet.class) {
                    if (obj instanceof DeliveredEvent) {
                        DeliveredEvent evt = (DeliveredEvent) obj;
                        handleDeliveredEvent(device, evt);
                    } else if (obj instanceof ConferencedEvent) {
                        ConferencedEvent evt = (ConferencedEvent) obj;
                        handleConferencedEvent(device, evt);
                    } else if (obj instanceof FailedEvent) {
                        FailedEvent evt = (FailedEvent) obj;
                        handleFailedEvent(device, evt);
                    } else if (obj instanceof AVMMessageStateChangedEvent) {
                        AVMMessageStateChangedEvent evt = (AVMMessageStateChangedEvent) obj;
                        handleMessageStateChanged(device, evt);
                    } else if (obj instanceof AVMNewMessageEvent) {
                        AVMNewMessageEvent evt = (AVMNewMessageEvent) obj;
                        handleNewMessageEvent(evt);
                    } else if (obj instanceof AVMFolderSnapshotEvent) {
                        AVMFolderSnapshotEvent evt = (AVMFolderSnapshotEvent) obj;
                        handleVMFoldersEvent(device, evt);
                    } else if (obj instanceof AVMSnapshotEvent) {
                        AVMSnapshotEvent evt = (AVMSnapshotEvent) obj;
                        handleVmMessagesEvent(device, evt);
                    } else if (obj instanceof MicrophoneMuteEvent) {
                        MicrophoneMuteEvent evt = (MicrophoneMuteEvent) obj;
                        handleMicrophoneMuteEvent(device, evt);
                    } else if (obj instanceof ConferenceLockedEvent) {
                        ConferenceLockedEvent evt = (ConferenceLockedEvent) obj;
                        handleConferenceLockedEvent(evt);
                    } else if (obj instanceof AVMMessageLeaveInProgressEvent) {
                        AVMMessageLeaveInProgressEvent evt = (AVMMessageLeaveInProgressEvent) obj;
                        handleAVMMessageLeaveInProgressEvent(evt);
                    } else if (obj instanceof ConferenceActiveSpeakerEvent) {
                        ConferenceActiveSpeakerEvent evt = (ConferenceActiveSpeakerEvent) obj;
                        handleConferenceActiveSpeakerEvent(evt);
                    } else if (obj instanceof HeldEvent) {
                        HeldEvent evt = (HeldEvent) obj;
                        handleHeldEvent(device, evt);
                    } else if (obj instanceof RetrievedEvent) {
                        RetrievedEvent evt = (RetrievedEvent) obj;
                        handleRetrievedEvent(device, evt);
                    } else if (obj instanceof DoNotDisturbEvent) {
                        DoNotDisturbEvent evt = (DoNotDisturbEvent) obj;
                        handleDoNotDisturbEvent(device, evt);
                    } else if (obj instanceof CallLogEvent) {
                        CallLogEvent evt = (CallLogEvent) obj;
                        handleCallLogEvent(device, evt);
                    } else if (obj instanceof IPOConfigDataChangedEvent) {
                        IPOConfigDataChangedEvent evt = (IPOConfigDataChangedEvent) obj;
                        handleIPOConfigDataChangedEvent(device, evt);
                    } else if (obj instanceof BackInServiceEvent) {
                        BackInServiceEvent evt = (BackInServiceEvent) obj;
                        handleBackInServiceEvent(evt);
                    } else if (obj instanceof OutOfServiceEvent) {
                        OutOfServiceEvent evt = (OutOfServiceEvent) obj;
                        handleOutOfServiceEvent(evt);
                    } else if (obj instanceof ARSRecordCallStartedEvent) {
                        ARSRecordCallStartedEvent evt = (ARSRecordCallStartedEvent) obj;
                        handleRecordingStartedEvent(device, evt);
                    } else if (obj instanceof ARSRecordCallStoppedEvent) {
                        ARSRecordCallStoppedEvent evt = (ARSRecordCallStoppedEvent) obj;
                        handleRecordingStoppedEvent(device, evt);
                    } else if (obj instanceof HAConfigurationChangeEvent) {
                        HAConfigurationChangeEvent evt = (HAConfigurationChangeEvent) obj;
                        handleHAConfigurationChangedEvent(evt);
                    }
                }
            }
            // SystemStatus and DirectoryEvent match nothing in the locked chain and are handled
            // here without a lock.
            if (obj instanceof SystemStatus) {
                SystemStatus evt = (SystemStatus) obj;
                handleSystemStateChange(evt);
            }
            if (obj instanceof DirectoryEvent) {
                DirectoryEvent evt = (DirectoryEvent) obj;
                handleDirectoryEvent(evt);
            }
        } catch (Exception ex) {
            // An exception is caught and logged with the event rebuilt as XML, so one bad event
            // does not stop the rest of a batch; if rebuilding fails, the XML stays empty.
            String xml = "";
            try {
                xml = CommonXmlPayloadConverter.getCstaXmlPayload(event);
                LOG.debug("Received CSTA event: " + xml);
            } catch (Exception e) {
                e.printStackTrace();
            }
         LOG.error("Exception processing " + xml, ex);
        }
    }

    /**
     * Processes the events in order and removes each one after handling, so the caller's Events
     * object is emptied. Every item must be an Event, or the cast throws out of the loop.
     */
    public static void postEvent(Events events) {
        Iterator<Object> iter = events.getAny().iterator();
        while (iter.hasNext()) {
            Event event = (Event) iter.next();
            try {
                // Serializing back to XML is done only when debug logging is on.
                if (LOG.isDebugEnabled()) {
                    String xml = CommonXmlPayloadConverter
                            .getCstaXmlPayload(event);
                    LOG.debug("Received CSTA event: " + xml);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            processEvent(event);
            iter.remove();
        }
    }

    /**
     * Test load: repeatedly starts and ends a call for number 166 with a new call id each round.
     * It pauses 500 / n ms between steps, 250 ms with n = 2, until the thread is interrupted or
     * another exception ends it.
     */
    public static void generateLoad() {
        int callId = 666;
        int n = 2;
        try {
            for (;;) {
                processEndPoint(n == 1 ? "166" : "166", String.valueOf(callId),
                        n == 1 ? "102" : "102", n == 1 ? "613555555"
                                : "613555555", n == 1 ? "joe" : "joe", "",
                        false, true);
                Thread.sleep(500 / n);
                processEndPoint(n == 1 ? "166" : "166", String.valueOf(callId),
                        n == 1 ? "102" : "102", n == 1 ? "613555555"
                                : "613555555", n == 1 ? "joe" : "joe", "",
                        false, false);
                Thread.sleep(500 / n);
                callId++;
            }
        } catch (Exception e) {
            // drop out
            return;
        }
    }

    /**
     * Reads the stream as UTF-8 lines joined without line breaks, converts the XML to an object,
     * and treats it as an event list or a single item. Empty input, unknown types and errors
     * return null.
     */
    private static Object parseCSTA(InputStream input) {
        try {
            // A null stream is replaced by a fixed file path.
            if (input == null) {
                File file = new File("/tmp/abc.xml");
                input = new FileInputStream(file);
            }

            InputStreamReader inputSR = new InputStreamReader(input, "UTF-8");
            BufferedReader buffer = new BufferedReader(inputSR);
            String xml = "";
            for (String line = buffer.readLine(); line != null; line = buffer
                    .readLine()) {
                xml += line;
            }
            buffer.close();
            inputSR.close();
            if (xml.length() == 0) {
                return null;
            }
            Object theObj = CommonXmlPayloadConverter.getRequestObjectPayload(
                    null, xml);
            LOG.debug("Received CSTA payload: " + xml);
            List<Object> eventObjs;
            // A single object becomes a one-item list, so responses and events share the loop
            // below.
            if (theObj instanceof Events) {
                Events events = (Events) theObj;
                eventObjs = events.getAny();
            } else {
                eventObjs = new ArrayList<Object>();
                eventObjs.add(theObj);
            }
            for (Object obj : eventObjs) {

                // Events are handled in list order as they are met.
                if (obj instanceof Event) {
                    processEvent((Event) obj);
                }

                if (obj instanceof UserLoginResponse) {
                    UserLoginResponse resp = (UserLoginResponse) obj;
                    // Replaced even with null, which leaves IPOConnect reporting no session.
                    m_clientSessionId = resp.getClientSessionID();
                    if (m_clientSessionId == null) {
                        System.out.println("not quite ready !!");
                    } else {
                        System.out.println("ready, clientSessionId is "
                                + m_clientSessionId);
                        // The directory manager instance is fetched once a session exists.
                        DirectoryManager.getInstance(DirectoryManager.IPOFFICE);
                    }
                }
                // The first item of one of these six types is returned at once, so any items after
                // it are not processed.
                if (obj instanceof SCSUserData) {
                    return obj;
                }

                if (obj instanceof UserPasswordChangeResponse) {
                    return obj;
                }

                if (obj instanceof SecuritySettings) {
                    return obj;
                }
                if (obj instanceof UserConfigSettings) {
                    return obj;
                }
                if (obj instanceof DirectorySearchResponse) {
                    return obj;
                }
                if (obj instanceof UserPasswordAuthenticateResponse) {
                    return obj;
                }
            }
        } catch (Exception e) {
            LOG.error("parseCSTA exception: ", e);
            e.printStackTrace();
        }

        return null;
    }
}

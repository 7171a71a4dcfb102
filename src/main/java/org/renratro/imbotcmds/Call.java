/*
 * Handles the bot's call-control chat commands: each public handler takes a parsed request, builds
 * a response that carries the request's id, and sends it back over the same chat. Most handlers
 * call a static IPOServlet operation when s_onexURL is set, and otherwise answer 501 with a
 * not-supported detail. Placing a call is stateful. callUser, joinConference and
 * inviteToConference fill the destination, response, correlator and account-code fields, then call
 * makeCall. makeCall checks the source, resolves the target (a place, a conference, a directory
 * name or a number) and hands off to doCall. doCall either issues a CSTA make-call request or
 * starts a CallHelper thread.
 */
package org.renratro.imbotcmds;

import com.avaya.common.csta.EventCause;

import java.util.Collection;
import java.util.Vector;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.messages.AddToAdhocConference;
import org.renratro.commons.paucparser.messages.CallUser;
import org.renratro.commons.paucparser.messages.CallUserResponse;
import org.renratro.commons.paucparser.messages.DNDStateResponse;
import org.renratro.commons.paucparser.messages.DisconnectCall;
import org.renratro.commons.paucparser.messages.EstablishedCallsResponse;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.HandoffCall;
import org.renratro.commons.paucparser.messages.InviteToConference;
import org.renratro.commons.paucparser.messages.InviteToConferenceResponse;
import org.renratro.commons.paucparser.messages.JoinConference;
import org.renratro.commons.paucparser.messages.QueryDNDState;
import org.renratro.commons.paucparser.messages.QueryEstablishedCalls;
import org.renratro.commons.paucparser.messages.QueryTwinning;
import org.renratro.commons.paucparser.messages.QueryTwinningAllowed;
import org.renratro.commons.paucparser.messages.SetDNDState;
import org.renratro.commons.paucparser.messages.SetTwinning;
import org.renratro.commons.paucparser.messages.TransferCall;
import org.renratro.commons.paucparser.messages.TwinningAllowedResponse;
import org.renratro.commons.paucparser.messages.TwinningResponse;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.csta.Calls;
import org.renratro.sipximbot.CallHelper;
import org.renratro.sipximbot.ConfTask;
import org.renratro.sipximbot.Destination;
import org.renratro.sipximbot.Destination.DestType;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IMContext;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.Localizer;
import org.renratro.sipximbot.ScopiaServer;

/**
 * One instance carries the state of one call request from a handler into makeCall and doCall, and
 * the destinations are changed in place as the target is resolved.
 */
public class Call extends ImbotCommand {
    /**
     * Response sent at the end of makeCall; it stays null unless a handler sets it, which is why
     * the setResponse helpers check for null.
     */
    private PaucGenericResponse m_response;
    private Destination m_fromDest;
    private Destination m_toDest;
    private IMUser m_imUser;
    /**
     * Passed through to CSTAMakeCall together with the account code and subject.
     */
    private String m_correlatorId = null;
    private String m_accountCode = "";
    private String m_subject;
    /**
     * Caps how many directory matches are listed; more than this yields only a too-many-matches
     * message.
     */
    private static int s_maxReports = 7;
    /**
     * When true, makeCall uses the chair pin and skips the conference lock check, and CSTAMakeCall
     * is told the user is joining their own conference.
     */
    private boolean m_addingMyselfToConf;
    /**
     * Read once when the class loads; a null value selects the not-supported replies and the
     * CallHelper dialing path.
     */
    static final String s_onexURL = ImbotConfiguration.get().getOneXURL();

    /**
     * Takes the from and to destinations prepared in the IM context; m_response is left null, so
     * makeCall's error paths send only text lines.
     */
    public Call(FullUser user, Localizer localizer, IMContext context, IMUser imuser) {
        super(user, localizer);

        m_fromDest = context.getFromDest();
        m_toDest = context.getToDest();
        context.clearContext(); // once you use it, lose it.
        m_imUser = imuser;
    }

    /**
     * No context here, so m_fromDest starts null and the target starts as a NUMBER with no value;
     * the handlers overwrite these before makeCall.
     */
    public Call(FullUser user, Localizer localizer, IMUser imuser) {
        super(user, localizer, true);

        m_imUser = imuser;
        m_toDest = new Destination(DestType.NUMBER, null);
    }

    public
    void addToAdhocConference(Chat chat, AddToAdhocConference msg) {
        // The response code is whatever the servlet returns; unlike most handlers, there is no
        // s_onexURL check.
        GenericResponse resp = new GenericResponse(msg.getId());

        resp.setResponseCode(IPOServlet.addToAdhocConference(msg));
        sendResponse(chat , resp);
    }

    public
    void transferCall(Chat chat, TransferCall msg) {
        // Keeps only digits, * and #, so "+1 (555) 010-2030" becomes "15550102030".
        String targetNum = msg.getCallFacility().getNameOrNumber().replaceAll("[^0-9*#]", "");
        GenericResponse resp = new GenericResponse(msg.getId());

        if (s_onexURL != null) {
            resp.setResponseCode(IPOServlet.CSTATransferCall(msg.getCallId(), targetNum));
        } else {
            resp.setResponseCode(501);
            resp.setResponseDetails("not supported on AvayaLive Connect");
        }

        sendResponse(chat , resp);
    }

    public
    void handOffCall(Chat chat, HandoffCall msg) {
        GenericResponse resp = new GenericResponse(msg.getId());

        // Passes the servlet's result code straight through, with no s_onexURL check.
        resp.setResponseCode(IPOServlet.CSTAHandOffCall(m_imUser.getUser(), msg.getCallId()));
        sendResponse(chat , resp);
    }

    public
    void queryCalls(Chat chat, QueryEstablishedCalls msg) {
        EstablishedCallsResponse response = new EstablishedCallsResponse(msg.getId());

        Calls calls = m_imUser.getCalls();
        // A state request is issued only when the cache flag is false; the flag is then set, so
        // later queries skip the request while it stays true.
        if (!calls.isCallsCacheValid()) { // Look to see if the call info is cached
            IPOServlet.CSTAGetCallState(m_imUser.getUser());
            calls.setCallsCacheValid(true);
        }

        Collection<Calls.Call> callSet = calls.getCalls();
        for (Calls.Call aCall: callSet) {
            // Fully qualified because the protocol's Call type clashes with this class's name.
            org.renratro.commons.paucparser.messages.complextypes.Call call = response.addNewCall();
            call.setStartTime(aCall.getStartTimeString());
            // The correlator id and the call id both carry the same CSTA call id.
            call.setCorrelatorId(aCall.getCallId());
            call.setCallId(aCall.getCallId());
            call.setIsBeingRecorded(aCall.isBeingRecorded());
            // Optional fields are set only when known, so a missing end or name is left out of the
            // response.
            if (aCall.getFarEnd() != null) {
                call.setFarEndNumber(aCall.getFarEnd());
            }
            if (aCall.getNearEnd() != null) {
                call.setNearEndNumber(aCall.getNearEnd());
            }
            if (aCall.getFarEndName() != null) {
                call.setFarEndDisplayName(aCall.getFarEndName());
            }
        }

        // Always 200, including when the call collection is empty.
        response.setResponseCode(200);
        sendResponse(chat , response);
    }

    public
    void disconnectCall(Chat chat, DisconnectCall msg) {
        GenericResponse resp = new GenericResponse(msg.getId());

        if (s_onexURL != null) {
            // The servlet's outcome is not inspected; the reply is 200 whenever s_onexURL is set.
            IPOServlet.CSTADisconnect(msg.getCallId());
            resp.setResponseCode(200);
        } else {
            resp.setResponseCode(501);
            resp.setResponseDetails("not supported on AvayaLive Connect");
        }

        sendResponse(chat , resp);
    }

    public
    void joinConference(Chat chat, JoinConference msg) {
        // A plain GenericResponse, so setUserDetails adds no matched-user details for joins.
        m_response = new GenericResponse(msg.getId());
        m_response.setResponseCode(200);

        m_toDest.setDestType(DestType.CONFERENCE);
        // The target is always the user's own conference number.
        m_toDest.setDestValue(m_user.getConfNum());

        // No calling party is passed, so the source comes only from the call facility.
        mapToFromDest(null, msg.getCallFacility());

        // Marks this as a self-join, so makeCall uses the chair pin and skips the lock check.
        m_addingMyselfToConf = true;
        m_correlatorId = msg.getCorrelatorId();
        m_accountCode = msg.getAccountCode();
        
        makeCall(chat);
    }

    public
    void inviteToConference(Chat chat, InviteToConference msg) {
        // This response type lets setUserDetails attach the resolved invitee.
        m_response = new InviteToConferenceResponse(msg.getId());
        m_response.setResponseCode(200);

        m_toDest.setDestType(DestType.CONFERENCE);
        String conferenceExtension = msg.getConferenceExtension();
        // A null or empty extension falls back to the user's own conference number.
        if (conferenceExtension != null && conferenceExtension.length() > 0) {
            m_toDest.setDestValue(conferenceExtension);
        } else {
            m_toDest.setDestValue(m_user.getConfNum());
        }

        String partyToInvite = msg.getUserToInvite();
        // The invitee is placed on the "from" side: the conference is dialed and the invitee's
        // phone is the originating leg. A text that is not a number is marked NAME, so makeCall
        // looks it up in the directory.
        m_fromDest = new Destination(DestType.NUMBER, null);
        if (isANumber(partyToInvite)) {
            m_fromDest.setDestType(DestType.NUMBER);
        } else {
            m_fromDest.setDestType(DestType.NAME);
        }
        m_fromDest.setDestValue(partyToInvite);

        m_correlatorId = msg.getCorrelatorId();
        m_accountCode = msg.getAccountCode();

        makeCall(chat);
    }

    public
    void queryTwinningAllowed(Chat chat, QueryTwinningAllowed queryTwinningAllowed) {
        TwinningAllowedResponse resp = new TwinningAllowedResponse(queryTwinningAllowed.getId());

        if (s_onexURL != null) {
            // The twinning query runs before m_user's allowed flag is read and copied into the
            // response.
            IPOServlet.getTwinningConfig(m_user);
            resp.setIsFeatureAllowed(m_user.isTwinningAllowed());
            resp.setResponseCode(200);
        } else {
            resp.setResponseCode(501);
            resp.setResponseDetails("not supported on AvayaLive Connect");
        }

        sendResponse(chat , resp);
    }

    public
    void queryDNDState(Chat chat, QueryDNDState queryDNDState) {
        DNDStateResponse resp = new DNDStateResponse(queryDNDState.getId());

        if (s_onexURL != null) {
            // The query runs before m_user's DND flag is read into the response.
            IPOServlet.getDoNotDisturb(m_user);
            resp.setDNDOn(m_user.isDNDOn());
            resp.setResponseCode(200);
        } else {
            resp.setResponseCode(501);
            resp.setResponseDetails("not supported on AvayaLive Connect");
        }

        sendResponse(chat , resp);
    }
    
    public
    void setDNDState(Chat chat, SetDNDState setDNDState) {
        GenericResponse resp = new GenericResponse(setDNDState.getId());

        if (s_onexURL != null) {
            // The servlet's result becomes the response code unchanged.
            int result = IPOServlet.setDNDState(m_user, setDNDState.getDNDOn());
            resp.setResponseCode(result);
        } else {
            resp.setResponseCode(501);
            resp.setResponseDetails("not supported on AvayaLive Connect");
        }

        sendResponse(chat , resp);
    }

    public
    void queryTwinning(Chat chat, QueryTwinning queryTwinning) {
        TwinningResponse resp = new TwinningResponse(queryTwinning.getId());

        if (s_onexURL != null) {
            IPOServlet.getTwinningConfig(m_user);
            resp.setEnabled(m_user.isTwinningEnabled());
            // The twinned number is added only when the user has one.
            if (m_user.getTwinningPhoneNumber() != null) {
                resp.setTwinnedNumber(m_user.getTwinningPhoneNumber());
            }
            resp.setResponseCode(200);
        } else {
            resp.setResponseCode(501);
            resp.setResponseDetails("not supported on AvayaLive Connect");
        }

        sendResponse(chat , resp);
    }

    public
    void setTwinning(Chat chat, SetTwinning setTwinning) {
        GenericResponse response = new GenericResponse(setTwinning.getId());
        int result;

        if (s_onexURL != null) {
            // The servlet's result code is sent back as is; otherwise the fixed 501 is used.
            result = IPOServlet.SetTwinningConfig(m_user, setTwinning.getTwinnedNumber(), setTwinning.getEnabled());
        } else {
            result = 501;
            response.setResponseDetails("not supported on AvayaLive Connect");
        }

        response.setResponseCode(result);
        sendResponse(chat, response);
    }

    public
    void callUser(Chat chat, CallUser msg) {
        m_response = new CallUserResponse(msg.getId());
        m_response.setResponseCode(200);

        // An explicit calling party takes precedence over the call facility.
        mapToFromDest(msg.getCallingParty(), msg.getCallFacility());
        String calledParty = msg.getPartyToCall();

        if (isANumber(calledParty)) {
            m_toDest.setDestType(DestType.NUMBER);
        } else {
            m_toDest.setDestType(DestType.NAME);
        }
        m_correlatorId = msg.getCorrelatorId();
        m_accountCode = msg.getAccountCode();
        m_toDest.setDestValue(calledParty);
        // Only this path resets the subject to empty; join and invite leave whatever value the
        // field already holds.
        m_subject = "";

        makeCall(chat);
    }

    private
    void setResponseCode(int result) {
        // No-op when m_response is null, so makeCall can run without a handler's response.
        if (m_response != null) m_response.setResponseCode(result);
    }

    private
    void setResponseDetails(String details) {
        if (m_response != null) m_response.setResponseDetails(details);
    }

    private
    void mapToFromDest(String callingParty, CallFacility facility) {
        // An explicit caller becomes a NUMBER destination. Otherwise the facility kind maps work,
        // cell, home and name_or_number to WORK, CELL, HOME and NUMBER, with the facility's
        // name-or-number as the value. A null or unmatched facility leaves m_fromDest as it was.
        if (callingParty != null) {
            m_fromDest = new Destination(DestType.NUMBER, callingParty);
        } else if (facility.getFacility() != null){
            switch (facility.getFacility()) {
                case work:
                    m_fromDest = new Destination(DestType.WORK, facility.getNameOrNumber());
                    break;
                case cell:
                    m_fromDest = new Destination(DestType.CELL, facility.getNameOrNumber());
                    break;
                case home:
                    m_fromDest = new Destination(DestType.HOME, facility.getNameOrNumber());
                    break;
                case name_or_number:
                    m_fromDest = new Destination(DestType.NUMBER, facility.getNameOrNumber());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Places a call from the "from" destination to the "to" destination,
     * each of which is a place (cell/home/work/conference), a name or a number.
     */
    public void makeCall(Chat chat) {
        String cmdResult = null;
        String queryString = "";
        String numToCall = null;
        String nameToCall = "";
        boolean hideClid = true;
        boolean toConference = false;

        // no caller given: fall back to where the user currently is
        if (m_fromDest == null) {
            // With no source given, the user's current location is used, and that counts as the
            // user joining their own conference.
            m_fromDest = m_imUser.getAt();
            m_addingMyselfToConf = true;
        }
        // Still null means the user's location is unknown, which is reported below with code 700.
        if (m_fromDest == null) {
            cmdResult = localize("unknown_from");
        } else if (m_fromDest.atCell()) {
            if (m_user.getCellNum() == null) {
                cmdResult = localize("cell_unknown");
            }
            m_addingMyselfToConf = true;
        } else if (m_fromDest.atHome()) {
            if (m_user.getHomeNum() == null) {
                cmdResult = localize("home_unknown");
            }
            m_addingMyselfToConf = true;
        } else if (m_fromDest.atWork()) {
            m_addingMyselfToConf = true;
        } else if (m_fromDest.atANumber()) {
            // A NUMBER source with no value gets its own early 400 reply, before the general
            // code-700 check.
            if (m_fromDest.getDestValue() == null) {
                if (chat != null) {
                    sendResponse(chat, localize("unknown_from"));
                    setResponseCode(400);
                    setResponseDetails("missing destination phone number");
                    sendResponse(chat, m_response);
                }
                return;
            }
            // A number equal to the user's cell, home or user name still counts as the user
            // themself, so it gets chair-pin treatment.
            if (m_fromDest.getDestValue().equals(m_imUser.getUser().getCellNum())) {
                m_addingMyselfToConf = true;
            }
            if (m_fromDest.getDestValue().equals(m_imUser.getUser().getHomeNum())) {
                m_addingMyselfToConf = true;
            }
            if (m_fromDest.getDestValue().equals(m_imUser.getUser().getUserName())) {
                m_addingMyselfToConf = true;
            }
        }

        // Source errors are reported with code 700 and the localized text as the detail.
        if (cmdResult != null) {
            if (chat != null) {
                sendResponse(chat, cmdResult);
                setResponseCode(700);
                setResponseDetails(cmdResult);
                sendResponse(chat, m_response);
            }
            return;
        }

        // get the number to be called
        if (m_toDest.isConference()) {
            hideClid = false;
            if (m_toDest.getDestValue() == null) {
                m_toDest.setDestValue(m_user.getConfNum());
            }
            numToCall = m_toDest.getDestValue();
            if (numToCall == null) {
                if (chat != null) {
                    cmdResult = localize("conference_unknown");
                    LOG.debug("Throwing error for unknow destination number");
                    sendResponse(chat, cmdResult);
                    setResponseCode(404);
                    setResponseDetails(cmdResult);
                    sendResponse(chat, m_response);
                }
                return;
            }
            // A named participant must resolve to exactly one directory entry. Zero gives 404;
            // more than s_maxReports gives 300 with only the too-many message. Two to seven
            // matches give 300 and list each one with presence, so three matches produce three
            // lines.
            if (m_fromDest.isAName()) {
                Vector<DirUser> dirVector = findByName(m_fromDest.getDestValue());

                if (dirVector.size() != 1) { // couldn't figure it out
                    if (chat != null) {
                        if (dirVector.size() == 0) {
                            sendResponse(chat, localize("no_matches"));
                            setResponseCode(404);
                        } else if (dirVector.size() > s_maxReports) {
                            sendResponse(chat,
                                    String.format(localize("too_many_matches"),
                                                  Integer.toString(s_maxReports)));
                            setResponseCode(300);
                        } else {
                            setResponseCode(300);
                            for (int i = 0; i < dirVector.size(); i++) {
                                DirUser dirUser = dirVector.get(i);
                                sendResponse(chat, dirUser.m_fullName
                                        + " (" + dirUser.m_number + ") "
                                        + UserPresenceAndStatus(dirUser.m_number, false));
                            }
                        }
                        sendResponse(chat, m_response);
                    }
                    return;
                }
                // The single match rewrites the source into a NUMBER, so currentlyAtUri in doCall
                // works from that number.
                m_fromDest.setDestType(DestType.NUMBER);
                m_fromDest.setDestValue(dirVector.get(0).m_number);
                setUserDetails(dirVector.get(0), 1);
            }

            // Others joining are blocked by a locked conference (409) and otherwise get the
            // participant pin. A self-join gets the chair pin, so pin 1234 appends
            // "?chairpin=1234" to the dialed URI.
            if (!m_addingMyselfToConf) {
                if (ConfTask.isLocked(ConfTask.getConfName(m_user))) {
                    if (chat != null) {
                        setResponseCode(409);
                        setResponseDetails("conference locked for user " + m_user.getUserName());
                        sendResponse(chat, m_response);
                        sendResponse(chat, localize("conference_is_locked"));
                    }
                    return;
                }
                String confPin = m_user.getConfPin();
                if (confPin != null) {
                    queryString = "?confpin=" + confPin;
                }
            } else {
                String chairPin = m_user.getConfChairPin();
                if (chairPin != null) {
                    queryString = "?chairpin=" + chairPin;
                }
            }
            nameToCall = localize("conference");
            // Marks the dial for the MCU branch and for the conference progress message in doCall.
            toConference = true;
        }

        // These place checks run after the conference block. An unknown cell or home number leaves
        // numToCall null and sets a message that is reported as 400 further down.
        if (m_toDest.atCell()) {
            numToCall = m_user.getCellNum();
            if (numToCall == null) {
                cmdResult = localize("cell_unknown");
            }
            nameToCall = localize("cell");
        }

        if (m_toDest.atHome()) {
            numToCall = m_user.getHomeNum();
            if (numToCall == null) {
                cmdResult = localize("home_unknown");
            }
            nameToCall = localize("home");
        }

        if (m_toDest.atWork()) {
            // The work place is dialed by the user's own user name.
            numToCall = m_user.getUserName();
            nameToCall = localize("work");
        }

        // Only a NAME or NUMBER target reaches here with numToCall null; a number is shown to the
        // user as the text it was given.
        if (numToCall == null) { // either name or number or unknown
            numToCall = m_toDest.getDestValue();
            if (m_toDest.isAName()) {
                Vector<DirUser> dirVector = findByName(m_toDest.getDestValue());

                // Unlike the conference branch, an ambiguous name lists up to s_maxReports matches
                // and records each in the response through reportFoundUsers.
                if (dirVector.size() != 1) { // couldn't figure it out
                    if (chat != null) {
                        if (dirVector.size() == 0) {
                            sendResponse(chat, localize("no_matches"));
                            setResponseCode(404);
                        } else {
                            setResponseCode(300);
                            reportFoundUsers(chat, dirVector);
                        }
                        sendResponse(chat, m_response);
                    }
                    return;
                }
                // Exactly one match, so its number is dialed and its full name is used in the
                // progress messages.
                numToCall = dirVector.firstElement().m_number;
                nameToCall = dirVector.firstElement().m_fullName;
                setUserDetails(dirVector.get(0), 1);
            } else {
                nameToCall = numToCall;
            }
        }

        if (numToCall != null) {
            // With the MCU in use, the source's user part (the text before '@') is invited into
            // the user's conference directly instead of being dialed.
            if (toConference && ScopiaServer.usingScopiaMcu()) {
                String fromURI = currentlyAtUri(m_fromDest);
                if (fromURI != null) {
                    ScopiaServer.mcuInviteParticipant(fromURI.split("@")[0], m_user.getConfNum());
                }
            } else {
                // Keeps digits, *, # and + before building the URL, so "555-0100" becomes
                // "5550100", and then the pin query string is appended.
                doCall(chat, extensionToUrl(numToCall.replaceAll("[^0-9*#+]", "")) + queryString, nameToCall, hideClid, toConference);
            }
        } else {
            // A 400 is set only when an earlier step produced a message; otherwise only the final
            // response goes out.
            if (cmdResult != null && chat != null) {
                sendResponse(chat, cmdResult);
                setResponseDetails(cmdResult);
                setResponseCode(400);
            }
        }

        // Sent after every path that reaches here, including doCall failures, which only set the
        // code and details.
        if (chat != null) {
            sendResponse(chat, m_response);
        }
    }

    // if the response is for a user(s) add the callable user details to the response.
    private
    void setUserDetails(DirUser dirUser, int numFound) {
        // Only invite and call-user responses get details. Each call appends a new
        // CallableUserDetails entry, filled by the two-argument overload, and sets the match
        // count.
        if (m_response != null) {
            if (m_response instanceof InviteToConferenceResponse) {
                InviteToConferenceResponse inviteResp = (InviteToConferenceResponse) m_response;
                // add callableUserDetails to response
                CallableUserDetails calledUser = inviteResp.addNewCallableUserDetails();
                setUserDetails(dirUser, calledUser);
                inviteResp.setNumberOfMatches(numFound);
            }
            if (m_response instanceof CallUserResponse) {
                CallUserResponse callResp = (CallUserResponse) m_response;
                // add callableUserDetails to response
                CallableUserDetails callUser = callResp.addNewCallableUserDetails();
                setUserDetails(dirUser, callUser);
                callResp.setNumberOfMatches(numFound);
            }
        }
    }

    // report the users matching a name, up to s_maxReports of them
    private
    void reportFoundUsers(Chat chat, Vector<DirUser> dirVector) {
        // The reported match count is the full total, not the number listed: with 10 matches, 7
        // are listed, each with numberOfMatches 10, followed by the too-many message.
        int numFound = dirVector.size();
        for (int i = 0; i < dirVector.size() && i < s_maxReports; i++) {
            DirUser dirUser = dirVector.get(i);
            setUserDetails(dirUser, numFound);
            sendResponse(chat, dirUser.m_fullName
            + " (" + dirUser.m_number + ") "
            + UserPresenceAndStatus(dirUser.m_number, false));
        }
        if (numFound > s_maxReports) {
            sendResponse(chat,
                    String.format(localize("too_many_matches"),
                                  Integer.toString(s_maxReports)));
        }
    }

    private
    void doCall(Chat chat, String uriToCall, String nameToCall, boolean hideClid, boolean toConference) {
        // The source must resolve to a URI, or the result is a 400; the response itself is sent by
        // makeCall afterwards.
        String fromURI = currentlyAtUri(m_fromDest);

        if (fromURI == null) {
            if (chat != null) {
                sendResponse(chat, localize("unknown_from"));
                setResponseDetails(localize("unknown_from"));
                setResponseCode(400);
            }
            return;
        }

        if (chat != null) {
            String atName = atName(m_fromDest);
            // Progress text: a conference join names the source, and an ordinary call uses a
            // different message when the source has no display name.
            if (toConference) {
                sendResponse(chat,
                        String.format(localize("adding_user_to_conference"),
                                atName));
            } else {
                String messageFormatString = null;
                if (atName != null) {
                    messageFormatString = "calling";
                } else {
                    messageFormatString = "unknown_from_calling";
                }
                sendResponse(chat,
                        String.format(localize(messageFormatString),
                        nameToCall, atName));
            }
        }

        if ( s_onexURL != null) {
            // CSTA outcomes map to codes: NORMAL leaves 200, BLOCKED gives 403 and names the
            // source's user part, and BAD_URI, BUSY and any other cause give 500.
            EventCause cause = IPOServlet.CSTAMakeCall(m_user, fromURI, uriToCall, m_toDest.isConference(),
                    m_addingMyselfToConf, m_correlatorId, m_accountCode, m_subject);
            if (chat != null) {
                switch (cause) {
                    case BAD_URI:
                       sendResponse(chat, String.format(localize("failure"), nameToCall));
                       setResponseDetails(localize("csta call failure"));
                       setResponseCode(500);
                        break;
                    case NORMAL:
                        break;
                    case BLOCKED:
                       sendResponse(chat, String.format(localize("forbidden"), fromURI.split("@")[0]));
                       setResponseDetails("Call is not allowed");
                       setResponseCode(403);
                       break;
                    case BUSY:
                        sendResponse(chat, String.format(localize("phone_busy"), nameToCall));
                        setResponseDetails(String.format(localize("phone_busy"), nameToCall));
                        setResponseCode(500);
                        break;
                    default:
                        sendResponse(chat, String.format(localize("invalid"), nameToCall));
                        setResponseDetails(String.format(localize("invalid"), nameToCall));
                        setResponseCode(500);
                       break;
                }
           }
        } else {
            // The helper thread gets the chat only when there is no m_response, and it runs on its
            // own, so makeCall sends its response without waiting for the call.
            CallHelper callingThread = new CallHelper(m_response == null ? chat : null,
                    fromURI, uriToCall, m_user.getUserName(), 20, m_localizer, hideClid);
            callingThread.start();
        }
    }
}

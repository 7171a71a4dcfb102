/*
 * Routes each parsed PAUC message that arrives on one IM chat to a command object. That command
 * acts for the chatting user and writes its answer back to the same chat. The constructor captures
 * the IM user, that user's full record, the chat and the localizer, and every handler reads these
 * fields, so construction must finish before any message is dispatched. Most request handlers
 * build a fresh command per message and call one method on it with the chat. Roster edits instead
 * reuse one RosterOperations, and external contacts go through OutlookContacts.getInstance().
 * Every response handler, and every notification handler except the location-update one, has an
 * empty body.
 */
package org.renratro.sipximbot;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.messages.AddPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.AddToAdhocConference;
import org.renratro.commons.paucparser.messages.AddToRoster;
import org.renratro.commons.paucparser.messages.AllCapabilitiesResponse;
import org.renratro.commons.paucparser.messages.CallFacilityNumbersResponse;
import org.renratro.commons.paucparser.messages.CallHistoryResponse;
import org.renratro.commons.paucparser.messages.CallLogResponse;
import org.renratro.commons.paucparser.messages.CallUser;
import org.renratro.commons.paucparser.messages.CallUserResponse;
import org.renratro.commons.paucparser.messages.CapabilityResponse;
import org.renratro.commons.paucparser.messages.ChangePassword;
import org.renratro.commons.paucparser.messages.ChangePasswordResponse;
import org.renratro.commons.paucparser.messages.ClearCallLogs;
import org.renratro.commons.paucparser.messages.ConferenceExtensionsResponse;
import org.renratro.commons.paucparser.messages.ConferenceParticipantAliasesResponse;
import org.renratro.commons.paucparser.messages.ConferenceStatusResponse;
import org.renratro.commons.paucparser.messages.CurrentDirectoryVersionResponse;
import org.renratro.commons.paucparser.messages.CurrentLocationResponse;
import org.renratro.commons.paucparser.messages.DNDStateResponse;
import org.renratro.commons.paucparser.messages.DeleteFromRoster;
import org.renratro.commons.paucparser.messages.DeletePersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.DeleteVoicemail;
import org.renratro.commons.paucparser.messages.DirectoryDeltasResponse;
import org.renratro.commons.paucparser.messages.DisconnectCall;
import org.renratro.commons.paucparser.messages.DisconnectConferenceParticipant;
import org.renratro.commons.paucparser.messages.DomainInformationResponse;
import org.renratro.commons.paucparser.messages.EstablishedCallsResponse;
import org.renratro.commons.paucparser.messages.ExternalContactsResponse;
import org.renratro.commons.paucparser.messages.FindUser;
import org.renratro.commons.paucparser.messages.FindUsersResponse;
import org.renratro.commons.paucparser.messages.FollowUser;
import org.renratro.commons.paucparser.messages.FollowedUsersResponse;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.GetDirectoryDeltas;
import org.renratro.commons.paucparser.messages.GetExternalContacts;
import org.renratro.commons.paucparser.messages.GetPersonalDirectory;
import org.renratro.commons.paucparser.messages.GetUserContactInfo;
import org.renratro.commons.paucparser.messages.GetUserContactInfoResponse;
import org.renratro.commons.paucparser.messages.HandoffCall;
import org.renratro.commons.paucparser.messages.ImIdMappingResponse;
import org.renratro.commons.paucparser.messages.InviteToConference;
import org.renratro.commons.paucparser.messages.InviteToConferenceResponse;
import org.renratro.commons.paucparser.messages.JoinConference;
import org.renratro.commons.paucparser.messages.ListenVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.LockConference;
import org.renratro.commons.paucparser.messages.LogOnServer;
import org.renratro.commons.paucparser.messages.MarkVoicemailAsRead;
import org.renratro.commons.paucparser.messages.MarkVoicemailAsUnread;
import org.renratro.commons.paucparser.messages.ModifyPersonalDirectoryContact;
import org.renratro.commons.paucparser.messages.MoveVoicemailToFolder;
import org.renratro.commons.paucparser.messages.MuteAllConferenceParticipants;
import org.renratro.commons.paucparser.messages.MuteConferenceParticipant;
import org.renratro.commons.paucparser.messages.NotifyActiveConferenceTalkerChanged;
import org.renratro.commons.paucparser.messages.NotifyAvatarChanged;
import org.renratro.commons.paucparser.messages.NotifyCallDisconnected;
import org.renratro.commons.paucparser.messages.NotifyCallEstablished;
import org.renratro.commons.paucparser.messages.NotifyCallFacilityNumbersChanged;
import org.renratro.commons.paucparser.messages.NotifyCallLogsChanged;
import org.renratro.commons.paucparser.messages.NotifyCallLogsCleared;
import org.renratro.commons.paucparser.messages.NotifyCallRecordingStarted;
import org.renratro.commons.paucparser.messages.NotifyCallRecordingStopped;
import org.renratro.commons.paucparser.messages.NotifyConferenceLockStatusChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceParticipantAliasChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceParticipantMuteStateChanged;
import org.renratro.commons.paucparser.messages.NotifyDNDStateChanged;
import org.renratro.commons.paucparser.messages.NotifyDirectoryChanged;
import org.renratro.commons.paucparser.messages.NotifyExternalContactsChanged;
import org.renratro.commons.paucparser.messages.NotifyFollowedUserChanged;
import org.renratro.commons.paucparser.messages.NotifyFollowedUserMoreAvailable;
import org.renratro.commons.paucparser.messages.NotifyLocateNow;
import org.renratro.commons.paucparser.messages.NotifyLocationBeingObserved;
import org.renratro.commons.paucparser.messages.NotifyLocationInfoNoLongerAvailable;
import org.renratro.commons.paucparser.messages.NotifyLocationNotBeingObserved;
import org.renratro.commons.paucparser.messages.NotifyLocationUpdated;
import org.renratro.commons.paucparser.messages.NotifyParticipantEnteredConference;
import org.renratro.commons.paucparser.messages.NotifyParticipantLeftConference;
import org.renratro.commons.paucparser.messages.NotifyPrimaryUCServerUp;
import org.renratro.commons.paucparser.messages.NotifyServerAddressesChanged;
import org.renratro.commons.paucparser.messages.NotifySystemStateChanged;
import org.renratro.commons.paucparser.messages.NotifyTwinningAllowedChanged;
import org.renratro.commons.paucparser.messages.NotifyTwinningChanged;
import org.renratro.commons.paucparser.messages.NotifyVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.NotifyVoicemailMessageStatusChanged;
import org.renratro.commons.paucparser.messages.NotifyVoicemailNoLongerBeingLeft;
import org.renratro.commons.paucparser.messages.PasswordComplexityRulesResponse;
import org.renratro.commons.paucparser.messages.PersonalDirectoryResponse;
import org.renratro.commons.paucparser.messages.PickupVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.QueryAllCapabilities;
import org.renratro.commons.paucparser.messages.QueryCallFacilityNumbers;
import org.renratro.commons.paucparser.messages.QueryCallHistory;
import org.renratro.commons.paucparser.messages.QueryCallLog;
import org.renratro.commons.paucparser.messages.QueryCapability;
import org.renratro.commons.paucparser.messages.QueryConferenceExtensions;
import org.renratro.commons.paucparser.messages.QueryConferenceParticipantAliases;
import org.renratro.commons.paucparser.messages.QueryConferenceStatus;
import org.renratro.commons.paucparser.messages.QueryCurrentDirectoryVersion;
import org.renratro.commons.paucparser.messages.QueryCurrentLocation;
import org.renratro.commons.paucparser.messages.QueryDNDState;
import org.renratro.commons.paucparser.messages.QueryDomainInformation;
import org.renratro.commons.paucparser.messages.QueryEstablishedCalls;
import org.renratro.commons.paucparser.messages.QueryFollowedUsers;
import org.renratro.commons.paucparser.messages.QueryImIdMapping;
import org.renratro.commons.paucparser.messages.QueryPasswordComplexityRules;
import org.renratro.commons.paucparser.messages.QueryServerInformation;
import org.renratro.commons.paucparser.messages.QueryServerInformationEx;
import org.renratro.commons.paucparser.messages.QuerySipIdMapping;
import org.renratro.commons.paucparser.messages.QueryTwinning;
import org.renratro.commons.paucparser.messages.QueryTwinningAllowed;
import org.renratro.commons.paucparser.messages.QueryVoicemailBeingLeft;
import org.renratro.commons.paucparser.messages.QueryVoicemailFolderNames;
import org.renratro.commons.paucparser.messages.QueryVoicemailFolderStatus;
import org.renratro.commons.paucparser.messages.QueryVoicemailMessage;
import org.renratro.commons.paucparser.messages.RemoveConferenceParticipantAlias;
import org.renratro.commons.paucparser.messages.RequestDeleteLocationInfo;
import org.renratro.commons.paucparser.messages.RequestStartLocationUpdates;
import org.renratro.commons.paucparser.messages.RequestStartLocationUpdatesResponse;
import org.renratro.commons.paucparser.messages.RequestStopLocationUpdates;
import org.renratro.commons.paucparser.messages.ServerInformationResponse;
import org.renratro.commons.paucparser.messages.ServerInformationResponseEx;
import org.renratro.commons.paucparser.messages.SetCallFacilityNumber;
import org.renratro.commons.paucparser.messages.SetConferenceParticipantAlias;
import org.renratro.commons.paucparser.messages.SetDNDState;
import org.renratro.commons.paucparser.messages.SetTwinning;
import org.renratro.commons.paucparser.messages.SipIdMappingResponse;
import org.renratro.commons.paucparser.messages.StartCallRecording;
import org.renratro.commons.paucparser.messages.StopCallRecording;
import org.renratro.commons.paucparser.messages.TransferCall;
import org.renratro.commons.paucparser.messages.TwinningAllowedResponse;
import org.renratro.commons.paucparser.messages.TwinningResponse;
import org.renratro.commons.paucparser.messages.UnfollowUser;
import org.renratro.commons.paucparser.messages.UnlockConference;
import org.renratro.commons.paucparser.messages.UnmuteAllConferenceParticipants;
import org.renratro.commons.paucparser.messages.UnmuteConferenceParticipant;
import org.renratro.commons.paucparser.messages.VoicemailBeingLeftResponse;
import org.renratro.commons.paucparser.messages.VoicemailFolderNamesResponse;
import org.renratro.commons.paucparser.messages.VoicemailFolderStatusResponse;
import org.renratro.commons.paucparser.messages.VoicemailMessageResponse;
import org.renratro.imbotcmds.At;
import org.renratro.imbotcmds.Call;
import org.renratro.imbotcmds.ConfCmd;
import org.renratro.imbotcmds.ContactInfo;
import org.renratro.imbotcmds.Directory;
import org.renratro.imbotcmds.Find;
import org.renratro.imbotcmds.Follow;
import org.renratro.imbotcmds.GeoLocation;
import org.renratro.imbotcmds.History;
import org.renratro.imbotcmds.LogOnServerCmd;
import org.renratro.imbotcmds.OutlookContacts;
import org.renratro.imbotcmds.Password;
import org.renratro.imbotcmds.Record;
import org.renratro.imbotcmds.RosterOperations;
import org.renratro.imbotcmds.Server;
import org.renratro.imbotcmds.Voicemail;
import org.renratro.imbotcmds.Who;

/**
 * One instance is bound to a single chat and a single user. All five fields are assigned only in
 * the constructor and never reassigned, so every message handled by this object is answered on the
 * same chat for the same user.
 */
public class MessageHandler implements PaucMessageHandler {

    /**
     * Every reply goes to this chat. Each command receives it as the argument to process or to its
     * action method. The location and contact-info handlers also pass its participant, which in
     * Smack's Chat is the address of the other party.
     */
    private Chat m_chat;

    /**
     * Passed unchanged to every command object and to m_rosterOperations, so each of them is built
     * with this same localizer instance.
     */
    private Localizer m_localizer;

    /**
     * Read once from m_imUser.getUser() in the constructor and never refreshed. Every command
     * receives this cached reference rather than asking m_imUser again.
     */
    private FullUser m_user;

    /**
     * Kept next to m_user because some commands also take the IM-level user: Call, Follow, the
     * four-argument Voicemail, GeoLocation, ContactInfo, At and Server.queryConfExtensions. Others
     * such as ConfCmd, Find, History, Directory, Record, Password and LogOnServerCmd receive only
     * m_user.
     */
    private IMUser m_imUser;

    /**
     * The only command object built once and reused. Every roster add or delete from this chat
     * goes through this same instance, while the other commands are created anew for each message.
     */
    private RosterOperations m_rosterOperations;

    /**
     * m_user must be assigned before RosterOperations is created, because that constructor
     * receives m_user. Swapping those two steps would hand it null. The chat and localizer have no
     * such ordering need.
     */
    public MessageHandler(IMUser user, Chat chat, Localizer localizer) {
        m_imUser = user;
        m_user = m_imUser.getUser();
        m_chat = chat;
        m_localizer = localizer;
        m_rosterOperations = new RosterOperations(m_user, localizer);
    }

    /**
     * Response messages get no handling in this class. The body is empty, so nothing is written to
     * the chat and no command object is created.
     */
    @Override
    public void handleAllCapabilitiesResponseMessage(AllCapabilitiesResponse allCapabilitiesResponse) {
    }

    /**
     * Builds a Call with both the full user and the IM user, then lets callUser act on the request
     * and report to m_chat. The Call is discarded afterwards, so this handler keeps no call state
     * between messages.
     */
    @Override
    public void handleCallUserMessage(CallUser callUser) {
        Call call = new Call(m_user, m_localizer, m_imUser);
        call.callUser(m_chat, callUser);
    }

    @Override
    public void handleCallUserResponseMessage(CallUserResponse callUserResponse) {
    }

    @Override
    public void handleCapabilityResponseMessage(CapabilityResponse capabilityResponse) {
    }

    @Override
    public void handleConferenceExtensionsResponseMessage(ConferenceExtensionsResponse conferenceExtensionsResponse) {
    }

    @Override
    public void handleConferenceParticipantAliasesResponseMessage(ConferenceParticipantAliasesResponse conferenceParticipantAliasesResponse) {
    }

    @Override
    public void handleConferenceStatusResponseMessage(ConferenceStatusResponse conferenceStatusResponse) {
    }

    /**
     * ConfCmd receives the request in its constructor, and process needs only the chat. The
     * disconnect, lock, unlock, mute, unmute, mute-all and unmute-all handlers are otherwise
     * identical, so the message type given to the constructor is the only thing that tells them
     * apart.
     */
    @Override
    public void handleDisconnectConferenceParticipantMessage(DisconnectConferenceParticipant disconnectConferenceParticipant) {
        ConfCmd confCmd = new ConfCmd(m_user, m_localizer, disconnectConferenceParticipant);
        confCmd.process(m_chat);
    }

    @Override
    public void handleDomainInformationResponseMessage(DomainInformationResponse domainInformationResponse) {
    }

    /**
     * Find follows the same construct-then-process pattern as ConfCmd and gets no IM user. It is
     * built from the full user, the localizer and the FindUser request alone.
     */
    @Override
    public void handleFindUserMessage(FindUser findUser) {
        Find find = new Find(m_user, m_localizer, findUser);
        find.process(m_chat);
    }

    @Override
    public void handleFindUsersResponseMessage(FindUsersResponse findUsersResponse) {
    }

    /**
     * Follow, QueryFollowedUsers and UnfollowUser all build Follow with the same four arguments.
     * Only the message given to the constructor differs, and each ends in process(m_chat).
     */
    @Override
    public void handleFollowUserMessage(FollowUser followUser) {
        Follow follow = new Follow(m_user, m_localizer, followUser, m_imUser);
        follow.process(m_chat);
    }

    @Override
    public void handleFollowedUsersResponseMessage(FollowedUsersResponse followedUsersResponse) {
    }

    @Override
    public void handleGenericResponseMessage(GenericResponse genericResponse) {
    }

    @Override
    public void handleImIdMappingResponseMessage(ImIdMappingResponse imIdMappingResponse) {
    }

    /**
     * Call, unlike ConfCmd, exposes one method per action. The handler therefore picks
     * inviteToConference itself and passes the message together with the chat, rather than giving
     * the message to the constructor.
     */
    @Override
    public void handleInviteToConferenceMessage(InviteToConference inviteToConference) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.inviteToConference(m_chat, inviteToConference);
    }

    /**
     * Same Call construction as the invite handler, with the request routed to joinConference
     * instead.
     */
    @Override
    public void handleJoinConferenceMessage(JoinConference joinConference) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.joinConference(m_chat, joinConference);
    }

    /**
     * The client's voicemail handle is pushed into the command with setUUIDfromClient after
     * construction and before process(). Process therefore runs with that handle already set.
     * Moving the setter after process would leave the handle unset while process runs.
     */
    @Override
    public void handleListenVoicemailBeingLeftMessage(ListenVoicemailBeingLeft listenVoicemailBeingLeft) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer, listenVoicemailBeingLeft, m_imUser);
        voicemail.setUUIDfromClient(listenVoicemailBeingLeft.getVoicemailHandle());
        voicemail.process(m_chat);
    }

    @Override
    public void handleLockConferenceMessage(LockConference lockConference) {
        ConfCmd confCmd = new ConfCmd(m_user, m_localizer, lockConference);
        confCmd.process(m_chat);
    }

    /**
     * Uses the two-argument Voicemail form, without the IM user. The request goes to markHeard
     * rather than to the constructor.
     */
    @Override
    public void handleMarkVoicemailAsReadMessage(MarkVoicemailAsRead markVoicemailAsRead) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.markHeard(m_chat, markVoicemailAsRead);
    }

    /**
     * Mirror of the read case: the same two-argument Voicemail, with the request passed to
     * markUnheard.
     */
    @Override
    public void handleMarkVoicemailAsUnreadMessage(MarkVoicemailAsUnread markVoicemailAsUnread) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.markUnheard(m_chat, markVoicemailAsUnread);
    }

    @Override
    public void handleCallLogResponseMessage(CallLogResponse callLogResponse) {
    }

    @Override
    public void handleCallHistoryResponseMessage(CallHistoryResponse callHistoryResponse) {
    }

    /**
     * A fresh two-argument Voicemail receives the move request through move(), along with the chat
     * for the reply.
     */
    @Override
    public void handleMoveVoicemailToFolderMessage(MoveVoicemailToFolder moveVoicemailToFolder) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.move(m_chat, moveVoicemailToFolder);
    }

    /**
     * A DeleteVoicemail request is mapped to deletePermanent on a fresh two-argument Voicemail. No
     * other voicemail method is called from here.
     */
    @Override
    public void handleDeleteVoicemailMessage(DeleteVoicemail deleteVoicemail) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.deletePermanent(m_chat, deleteVoicemail);
    }

    /**
     * Same ConfCmd pattern as the disconnect handler, with a MuteAllConferenceParticipants message
     * given to the constructor.
     */
    @Override
    public void handleMuteAllConferenceParticipantsMessage(MuteAllConferenceParticipants muteAllConferenceParticipants) {
        ConfCmd confCmd = new ConfCmd(m_user, m_localizer, muteAllConferenceParticipants);
        confCmd.process(m_chat);
    }

    /**
     * Same ConfCmd pattern, this time carrying a single-participant mute request.
     */
    @Override
    public void handleMuteConferenceParticipantMessage(MuteConferenceParticipant muteConferenceParticipant) {
        ConfCmd confCmd = new ConfCmd(m_user, m_localizer, muteConferenceParticipant);
        confCmd.process(m_chat);
    }

    @Override
    public void handleNotifyActiveConferenceTalkerChangedMessage(NotifyActiveConferenceTalkerChanged notifyActiveConferenceTalkerChanged) {
    }

    @Override
    public void handleNotifyConferenceLockStatusChangedMessage(NotifyConferenceLockStatusChanged notifyConferenceLockStatusChanged) {
    }

    @Override
    public void handleNotifyConferenceParticipantAliasChangedMessage(NotifyConferenceParticipantAliasChanged notifyConferenceParticipantAliasChanged) {
    }

    @Override
    public void handleNotifyConferenceParticipantMuteStateChangedMessage(NotifyConferenceParticipantMuteStateChanged notifyConferenceParticipantMuteStateChanged) {
    }

    @Override
    public void handleNotifyFollowedUserMoreAvailableMessage(NotifyFollowedUserMoreAvailable notifyFollowedUserMoreAvailable) {
    }

    @Override
    public void handleNotifyParticipantEnteredConferenceMessage(NotifyParticipantEnteredConference notifyParticipantEnteredConference) {
    }

    @Override
    public void handleNotifyParticipantLeftConferenceMessage(NotifyParticipantLeftConference notifyParticipantLeftConference) {
    }

    @Override
    public void handleNotifyVoicemailBeingLeftMessage(NotifyVoicemailBeingLeft notifyVoicemailBeingLeft) {
    }

    @Override
    public void handleNotifyVoicemailMessageStatusChangedMessage(NotifyVoicemailMessageStatusChanged notifyVoicemailMessageStatusChanged) {
    }

    /**
     * Follows the same construct, set-handle, process order as the listen handler. The handle is
     * read from the pickup message and applied before process() runs.
     */
    @Override
    public void handlePickupVoicemailBeingLeftMessage(PickupVoicemailBeingLeft pickupVoicemailBeingLeft) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer, pickupVoicemailBeingLeft, m_imUser);
        voicemail.setUUIDfromClient(pickupVoicemailBeingLeft.getVoicemailHandle());
        voicemail.process(m_chat);
    }

    /**
     * Returns false on every call without reading the request. Every all-capabilities query
     * therefore yields the same boolean for the PaucMessageHandler caller.
     */
    @Override
    public boolean handleQueryAllCapabilitiesMessage(QueryAllCapabilities queryAllCapabilities) {
        return false;
    }

    /**
     * Like the all-capabilities query, this returns false unconditionally and never inspects the
     * queried capability.
     */
    @Override
    public boolean handleQueryCapabilityMessage(QueryCapability queryCapability) {
        return false;
    }

    /**
     * The only Server call here that also receives m_imUser. It is passed per call because Server
     * itself is constructed with just the full user and the localizer.
     */
    @Override
    public void handleQueryConferenceExtensionsMessage(QueryConferenceExtensions queryConferenceExtensions) {
        Server server = new Server(m_user, m_localizer);
        server.queryConfExtensions(m_chat, m_imUser, queryConferenceExtensions);
    }

    @Override
    public void handleQueryConferenceParticipantAliasesMessage(QueryConferenceParticipantAliases queryConferenceParticipantAliases) {
    }

    /**
     * Conference status is answered by Who. The Who command is given the query in its constructor
     * and replies to the chat from process.
     */
    @Override
    public void handleQueryConferenceStatusMessage(QueryConferenceStatus queryConferenceStatus) {
        Who who = new Who(m_user, m_localizer, queryConferenceStatus);
        who.process(m_chat);
    }

    /**
     * Builds a fresh Server and lets queryDomainInformation answer on m_chat. Only the full user
     * and the localizer go to the constructor.
     */
    @Override
    public void handleQueryDomainInformationMessage(QueryDomainInformation queryDomainInformation) {
        Server server = new Server(m_user, m_localizer);
        server.queryDomainInformation(m_chat, queryDomainInformation);
    }

    @Override
    public void handleQueryFollowedUsersMessage(QueryFollowedUsers queryFollowedUsers) {
        Follow follow = new Follow(m_user, m_localizer, queryFollowedUsers, m_imUser);
        follow.process(m_chat);
    }

    /**
     * IM-id mapping queries go to mapImToSipId, and the SIP-id query further down goes to
     * mapSipToImId. Each is handled on its own newly built Server.
     */
    @Override
    public void handleQueryImIdMappingMessage(QueryImIdMapping queryImIdMapping) {
        Server server = new Server(m_user, m_localizer);
        server.mapImToSipId(m_chat, queryImIdMapping);
    }

    /**
     * Call log and call history requests both end in History.process. The message passed to the
     * constructor is all that distinguishes them.
     */
    @Override
    public void handleQueryCallLogMessage(QueryCallLog queryCallLog) {
        History history = new History(m_user, m_localizer, queryCallLog);
        history.process(m_chat);
    }

    /**
     * Same route as the call-log query, with a QueryCallHistory message given to History's
     * constructor.
     */
    @Override
    public void handleQueryCallHistoryMessage(QueryCallHistory queryCallHistory) {
        History history = new History(m_user, m_localizer, queryCallHistory);
        history.process(m_chat);
    }

    @Override
    public void handleQueryServerInformationMessage(QueryServerInformation queryServerInformation) {
    }

    /**
     * Reverse of the IM-id mapping handler: a fresh Server answers through mapSipToImId.
     */
    @Override
    public void handleQuerySipIdMappingMessage(QuerySipIdMapping querySipIdMapping) {
        Server server = new Server(m_user, m_localizer);
        server.mapSipToImId(m_chat, querySipIdMapping);
    }

    /**
     * Each voicemail query builds its own short-lived two-argument Voicemail. It then calls the
     * query method matching the message type: queryVMBeingLeft, queryFolderNames,
     * queryFolderStatus or queryVoicemailMessage.
     */
    @Override
    public void handleQueryVoicemailBeingLeftMessage(QueryVoicemailBeingLeft queryVoicemailBeingLeft) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.queryVMBeingLeft(m_chat, queryVoicemailBeingLeft);
    }

    @Override
    public void handleQueryVoicemailFolderNamesMessage(QueryVoicemailFolderNames queryVoicemailFolderNames) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.queryFolderNames(m_chat, queryVoicemailFolderNames);
    }

    @Override
    public void handleQueryVoicemailFolderStatusMessage(QueryVoicemailFolderStatus queryVoicemailFolderStatus) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.queryFolderStatus(m_chat, queryVoicemailFolderStatus);
    }

    @Override
    public void handleQueryVoicemailMessageMessage(QueryVoicemailMessage queryVoicemailMessage) {
        Voicemail voicemail = new Voicemail(m_user, m_localizer);
        voicemail.queryVoicemailMessage(m_chat, queryVoicemailMessage);
    }

    @Override
    public void handleRemoveConferenceParticipantAliasMessage(RemoveConferenceParticipantAlias removeConferenceParticipantAlias) {
    }

    @Override
    public void handleServerInformationResponseMessage(ServerInformationResponse serverInformationResponse) {
    }

    @Override
    public void handleSetConferenceParticipantAliasMessage(SetConferenceParticipantAlias setConferenceParticipantAlias) {
    }

    @Override
    public void handleSipIdMappingResponseMessage(SipIdMappingResponse sipIdMappingResponse) {
    }

    /**
     * Record receives the request in its constructor and also gets getCallId() as a second
     * argument to process. The call identifier is therefore pulled from the message here and
     * handed over separately.
     */
    @Override
    public void handleStartCallRecordingMessage(StartCallRecording startCallRecording) {
        Record record = new Record(m_user, m_localizer, startCallRecording);
        record.process(m_chat, startCallRecording.getCallId());
    }

    /**
     * Identical to the start case except for the message type. The constructor argument is what
     * tells Record to stop rather than start, and the call id is again passed explicitly.
     */
    @Override
    public void handleStopCallRecordingMessage(StopCallRecording stopCallRecording) {
        Record record = new Record(m_user, m_localizer, stopCallRecording);
        record.process(m_chat, stopCallRecording.getCallId());
    }

    /**
     * Same Follow construction as the follow request, with an UnfollowUser message given to the
     * constructor.
     */
    @Override
    public void handleUnfollowUserMessage(UnfollowUser unfollowUser) {
        Follow follow = new Follow(m_user, m_localizer, unfollowUser, m_imUser);
        follow.process(m_chat);
    }

    /**
     * Reuses the ConfCmd construct-then-process pattern for unlocking.
     */
    @Override
    public void handleUnlockConferenceMessage(UnlockConference unlockConference) {
        ConfCmd confCmd = new ConfCmd(m_user, m_localizer, unlockConference);
        confCmd.process(m_chat);
    }

    /**
     * ConfCmd pattern again, with the unmute-all request as the constructor argument.
     */
    @Override
    public void handleUnmuteAllConferenceParticipantsMessage(UnmuteAllConferenceParticipants unmuteAllConferenceParticipants) {
        ConfCmd confCmd = new ConfCmd(m_user, m_localizer, unmuteAllConferenceParticipants);
        confCmd.process(m_chat);
    }

    /**
     * ConfCmd pattern for unmuting a single participant.
     */
    @Override
    public void handleUnmuteConferenceParticipantMessage(UnmuteConferenceParticipant unmuteConferenceParticipant) {
        ConfCmd confCmd = new ConfCmd(m_user, m_localizer, unmuteConferenceParticipant);
        confCmd.process(m_chat);
    }

    @Override
    public void handleVoicemailBeingLeftResponseMessage(VoicemailBeingLeftResponse voicemailBeingLeftResponse) {
    }

    @Override
    public void handleVoicemailFolderNamesResponseMessage(VoicemailFolderNamesResponse voicemailFolderNamesResponse) {
    }

    @Override
    public void handleVoicemailFolderStatusResponseMessage(VoicemailFolderStatusResponse voicemailFolderStatusResponse) {
    }

    @Override
    public void handleInviteToConferenceResponseMessage(InviteToConferenceResponse inviteToConferenceResponse) {
    }

    @Override
    public void handleNotifyVoicemailNoLongerBeingLeftMessage(NotifyVoicemailNoLongerBeingLeft notifyVoicemailNoLongerBeingLeft) {
    }

    @Override
    public void handleCurrentLocationResponseMessage(CurrentLocationResponse currentLocationResponse) {
    }

    @Override
    public void handleNotifyLocateNowMessage(NotifyLocateNow notifyLocateNow) {
    }

    @Override
    public void handleNotifyLocationBeingObservedMessage(NotifyLocationBeingObserved notifyLocationBeingObserved) {
    }

    @Override
    public void handleNotifyLocationNotBeingObservedMessage(NotifyLocationNotBeingObserved notifyLocationNotBeingObserved) {
    }

    /**
     * The only notification handler with a body. GeoLocation gets the IM user and
     * m_chat.getParticipant() in addition to the full user and the localizer. The same
     * five-argument shape serves the query, start, stop and delete location requests below.
     */
    @Override
    public void handleNotifyLocationUpdatedMessage(NotifyLocationUpdated notifyLocationUpdated) {
        GeoLocation geoCmd = new GeoLocation(m_user, m_localizer, notifyLocationUpdated, m_imUser, m_chat.getParticipant());
        geoCmd.process(m_chat);
    }

    /**
     * Current-location query: same GeoLocation construction, with the query as the message
     * argument.
     */
    @Override
    public void handleQueryCurrentLocationMessage(QueryCurrentLocation queryCurrentLocation) {
        GeoLocation geoCmd = new GeoLocation(m_user, m_localizer, queryCurrentLocation, m_imUser, m_chat.getParticipant());
        geoCmd.process(m_chat);
    }

    /**
     * Starting location updates uses the same five arguments. The request object alone selects the
     * behaviour inside process.
     */
    @Override
    public void handleRequestStartLocationUpdatesMessage(RequestStartLocationUpdates requestStartLocationUpdates) {
        GeoLocation geoCmd = new GeoLocation(m_user, m_localizer, requestStartLocationUpdates, m_imUser, m_chat.getParticipant());
        geoCmd.process(m_chat);
    }

    /**
     * Stopping location updates mirrors the start handler, with a RequestStopLocationUpdates
     * message.
     */
    @Override
    public void handleRequestStopLocationUpdatesMessage(RequestStopLocationUpdates requestStopLocationUpdates) {
        GeoLocation geoCmd = new GeoLocation(m_user, m_localizer, requestStopLocationUpdates, m_imUser, m_chat.getParticipant());
        geoCmd.process(m_chat);
    }

    @Override
    public void handleNotifyLocationInfoNoLongerAvailableMessage(NotifyLocationInfoNoLongerAvailable notifyLocationInfoNoLongerAvailable) {
    }

    @Override
    public void handleRequestStartLocationUpdatesResponseMessage(RequestStartLocationUpdatesResponse requestStartLocationUpdatesResponse) {
    }

    @Override
    public void handleCurrentDirectoryVersionResponseMessage(CurrentDirectoryVersionResponse currentDirectoryVersionResponse) {
    }

    @Override
    public void handleDirectoryDeltasResponseMessage(DirectoryDeltasResponse directoryDeltasResponse) {
    }

    /**
     * Directory, like ConfCmd, learns what to do from the message given to its constructor. The
     * delta, version and personal-directory requests, and the contact add, delete and modify
     * requests, all end in the same process(m_chat) call.
     */
    @Override
    public void handleGetDirectoryDeltasMessage(GetDirectoryDeltas getDirectoryDeltas) {
        Directory dirCmd = new Directory(m_user, m_localizer, getDirectoryDeltas);
        dirCmd.process(m_chat);
    }

    @Override
    public void handleQueryCurrentDirectoryVersionMessage(QueryCurrentDirectoryVersion queryCurrentDirectoryVersion) {
        Directory dirCmd = new Directory(m_user, m_localizer, queryCurrentDirectoryVersion);
        dirCmd.process(m_chat);
    }

    /**
     * At is built with the IM user. The set request goes to setNumber here, while the query
     * handler below calls getNumbers on its own fresh instance.
     */
    @Override
    public void handleSetCallFacilityNumberMessage(SetCallFacilityNumber setCallFacilityNumber) {
        At at = new At(m_user, m_localizer, m_imUser);
        at.setNumber(m_chat, setCallFacilityNumber);
    }

    /**
     * Deleting location info uses the same GeoLocation construction as the other location
     * requests, including the chat participant.
     */
    @Override
    public void handleRequestDeleteLocationInfoMessage(RequestDeleteLocationInfo requestDeleteLocationInfo) {
        GeoLocation geoCmd = new GeoLocation(m_user, m_localizer, requestDeleteLocationInfo, m_imUser, m_chat.getParticipant());
        geoCmd.process(m_chat);
    }

    @Override
    public void handleCallFacilityNumbersResponseMessage(CallFacilityNumbersResponse callFacilityNumbersResponse) {
    }

    @Override
    public void handleNotifyCallFacilityNumbersChangedMessage(NotifyCallFacilityNumbersChanged notifyCallFacilityNumbersChanged) {
    }

    /**
     * Reads back the call facility numbers through getNumbers on a new At, which receives the chat
     * and the query.
     */
    @Override
    public void handleQueryCallFacilityNumbersMessage(QueryCallFacilityNumbers queryCallFacilityNumbers) {
        At at = new At(m_user, m_localizer, m_imUser);
        at.getNumbers(m_chat, queryCallFacilityNumbers);
    }

    @Override
    public void handleNotifyDirectoryChangedMessage(NotifyDirectoryChanged notifyDirectoryChanged) {
    }

    @Override
    public void handlePersonalDirectoryResponseMessage(PersonalDirectoryResponse personalDirectoryResponse) {
    }

    /**
     * Personal directory fetch: a Directory built with GetPersonalDirectory, then processed
     * against the chat.
     */
    @Override
    public void handleGetPersonalDirectoryMessage(GetPersonalDirectory getPersonalDirectory) {
        Directory dirCmd = new Directory(m_user, m_localizer, getPersonalDirectory);
        dirCmd.process(m_chat);
    }

    /**
     * Only the extended server-information query is routed to Server. The plain
     * QueryServerInformation handler above has an empty body.
     */
    @Override
    public void handleQueryServerInformationExMessage(QueryServerInformationEx queryServerInformationEx) {
        Server server = new Server(m_user, m_localizer);
        server.queryServerInformationEx(m_chat, queryServerInformationEx);
    }

    @Override
    public void handleServerInformationResponseExMessage(ServerInformationResponseEx serverInformationResponseEx) {
    }

    /**
     * Clearing logs uses the two-argument History form plus deleteHistory. The log queries, by
     * contrast, give the message to the constructor and call process.
     */
    @Override
    public void handleClearCallLogsMessage(ClearCallLogs clearCallLogs) {
        History history = new History(m_user, m_localizer);
        history.deleteHistory(m_chat, clearCallLogs);
    }

    @Override
    public void handleNotifyCallLogsChangedMessage(NotifyCallLogsChanged notifyCallLogsChanged) {
    }

    @Override
    public void handleNotifyCallLogsClearedMessage(NotifyCallLogsCleared notifyCallLogsCleared) {
    }

    @Override
    public void handleNotifyFollowedUserChangedMessage(NotifyFollowedUserChanged notifyFollowedUserChanged) {
    }

    /**
     * ContactInfo receives the chat participant as well as the IM user, like GeoLocation, and then
     * replies through process(m_chat).
     */
    @Override
    public void handleGetUserContactInfoMessage(GetUserContactInfo getUserContactInfo) {
        ContactInfo infoCmd = new ContactInfo(m_user, m_localizer, getUserContactInfo, m_imUser, m_chat.getParticipant());
        infoCmd.process(m_chat);
    }

    @Override
    public void handleGetUserContactInfoResponseMessage(GetUserContactInfoResponse getUserContactInfoResponse) {
    }

    @Override
    public void handleNotifyTwinningChangedMessage(NotifyTwinningChanged notifyTwinningChanged) {
    }

    /**
     * Twinning is handled by Call. queryTwinning reads it here, and setTwinning in the next
     * handler changes it, each on a separate Call instance.
     */
    @Override
    public void handleQueryTwinningMessage(QueryTwinning queryTwinning) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.queryTwinning(m_chat, queryTwinning);
    }

    /**
     * A fresh Call receives the SetTwinning request, and setTwinning answers on the chat.
     */
    @Override
    public void handleSetTwinningMessage(SetTwinning setTwinning) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.setTwinning(m_chat, setTwinning);
    }

    @Override
    public void handleTwinningResponseMessage(TwinningResponse twinningResponse) {
    }

    @Override
    public void handleVoicemailMessageResponseMessage(VoicemailMessageResponse voicemailMessageResponse) {
    }

    @Override
    public void handleEstablishedCallsResponseMessage(EstablishedCallsResponse establishedCallsResponse) {
    }

    @Override
    public void handleNotifyCallDisconnectedMessage(NotifyCallDisconnected notifyCallDisconnected) {
    }

    @Override
    public void handleNotifyCallEstablishedMessage(NotifyCallEstablished notifyCallEstablished) {
    }

    /**
     * Established calls are listed by queryCalls on a new Call, which gets the chat and the query.
     */
    @Override
    public void handleQueryEstablishedCallsMessage(QueryEstablishedCalls establishedCalls) {
        Call call = new Call(m_user, m_localizer, m_imUser);
        call.queryCalls(m_chat, establishedCalls);
    }

    /**
     * Disconnecting a call goes through the same Call construction, with the request routed to
     * disconnectCall.
     */
    @Override
    public void handleDisconnectCallMessage(DisconnectCall disconnectCall) {
        Call call = new Call(m_user, m_localizer, m_imUser);
        call.disconnectCall(m_chat, disconnectCall);
    }

    /**
     * Transfers go to transferCall. As with the other Call handlers, no state from earlier calls
     * is carried over by this class.
     */
    @Override
    public void handleTransferCallMessage(TransferCall transferCall) {
        Call call = new Call(m_user, m_localizer, m_imUser);
        call.transferCall(m_chat, transferCall);
    }

    /**
     * Adding a personal contact is a Directory built with the add request and then processed.
     */
    @Override
    public void handleAddPersonalDirectoryContactMessage(AddPersonalDirectoryContact addMessage) {
        Directory dirCmd = new Directory(m_user, m_localizer, addMessage);
        dirCmd.process(m_chat);

    }

    /**
     * Deleting a personal contact uses the same Directory pattern with the delete request.
     */
    @Override
    public void handleDeletePersonalDirectoryContactMessage(DeletePersonalDirectoryContact deleteMessage) {
        Directory dirCmd = new Directory(m_user, m_localizer, deleteMessage);
        dirCmd.process(m_chat);
    }

    /**
     * Modifying a personal contact also uses the Directory pattern, differing only in the message
     * type.
     */
    @Override
    public void handleModifyPersonalDirectoryContactMessage(ModifyPersonalDirectoryContact modifyMessage) {
        Directory dirCmd = new Directory(m_user, m_localizer, modifyMessage);
        dirCmd.process(m_chat);

    }

    /**
     * Password is built from the full user and the localizer only. The change request goes to
     * changePassword, and the complexity-rules query further down goes to
     * queryPasswordComplexityRules.
     */
    @Override
    public void handleChangePasswordMessage(ChangePassword changePassword) {
        Password password = new Password(m_user, m_localizer);
        password.changePassword(m_chat, changePassword);
    }

    @Override
    public void handleChangePasswordResponseMessage(ChangePasswordResponse changePasswordResponse) {
    }

    @Override
    public void handleNotifyTwinningAllowedChangedMessage(NotifyTwinningAllowedChanged notifyTwinningAllowedChanged) {
    }

    /**
     * Twinning permission is queried through queryTwinningAllowed on a new Call.
     */
    @Override
    public void handleQueryTwinningAllowedMessage(QueryTwinningAllowed queryTwinningAllowed) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.queryTwinningAllowed(m_chat, queryTwinningAllowed);
    }

    @Override
    public void handleTwinningAllowedResponseMessage(TwinningAllowedResponse twinningAllowedResponse) {
    }

    @Override
    public void handleNotifySystemStateChangedMessage(NotifySystemStateChanged notifySystemStateChanged) {
    }

    /**
     * LogOnServerCmd follows the construct-with-request, then process(chat) pattern.
     */
    @Override
    public void handleLogOnServerMessage(LogOnServer request) {
        LogOnServerCmd cmd = new LogOnServerCmd(m_user, m_localizer, request);
        cmd.process(m_chat);
    }

    @Override
    public void handleDNDStateResponseMessage(DNDStateResponse dndStateResponse) {
    }

    @Override
    public void handleNotifyDNDStateChangedMessage(NotifyDNDStateChanged notifyDNDStateChanged) {
    }

    /**
     * Do-not-disturb state is read via queryDNDState, and the next handler sets it via
     * setDNDState, each on its own Call.
     */
    @Override
    public void handleQueryDNDStateMessage(QueryDNDState queryDNDState) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.queryDNDState(m_chat, queryDNDState);
    }

    /**
     * A fresh Call receives the SetDNDState request and applies it through setDNDState.
     */
    @Override
    public void handleSetDNDStateMessage(SetDNDState setDNDState) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.setDNDState(m_chat, setDNDState);
    }

    /**
     * Delegates to the shared m_rosterOperations. The chat and m_user are passed on each call, in
     * addition to the user it was constructed with.
     */
    @Override
    public void handleAddToRosterMessage(AddToRoster addToRoster) {
        m_rosterOperations.handleAddToRosterMessage(m_chat, m_user, addToRoster);
    }

    /**
     * Roster removal goes through the same shared RosterOperations instance as roster additions.
     */
    @Override
    public void handleDeleteFromRosterMessage(DeleteFromRoster deleteFromRoster) {
        m_rosterOperations.handleDeleteFromRosterMessage(m_chat, m_user, deleteFromRoster);
    }

    @Override
    public void handleNotifyCallRecordingStartedMessage(NotifyCallRecordingStarted response) {
    }

    @Override
    public void handleNotifyCallRecordingStoppedMessage(NotifyCallRecordingStopped response) {
    }

    @Override
    public void handlePasswordComplexityRulesResponseMessage(PasswordComplexityRulesResponse passwordComplexityRulesResponse) {
    }

    /**
     * Complexity rules come from a fresh Password, separate from the one used for changing the
     * password.
     */
    @Override
    public void handleQueryPasswordComplexityRulesMessage(QueryPasswordComplexityRules query) {
        Password password = new Password(m_user, m_localizer);
        password.queryPasswordComplexityRules(m_chat, query);
    }

    /**
     * Call handoff is routed to handOffCall on a new Call.
     */
    @Override
    public void handleHandoffCallMessage(HandoffCall handeOffCall) {
        Call call = new Call(m_user, m_localizer, m_imUser);
        call.handOffCall(m_chat, handeOffCall);
    }

    @Override
    public void handleExternalContactsResponseMessage(ExternalContactsResponse externalContactsResponse) {
    }

    /**
     * Gets the shared OutlookContacts instance instead of building a command per message. Because
     * that instance is not tied to this handler, the chat and the user are supplied on every call.
     */
    @Override
    public void handleGetExternalContactsMessage(GetExternalContacts getExternalContacts) {
      OutlookContacts outlookContacts = OutlookContacts.getInstance();
      outlookContacts.getOutlookContacts(m_chat, m_user, getExternalContacts);
    }

    @Override
    public void handleNotifyExternalContactsChangedMessage(NotifyExternalContactsChanged notifyExternalContactsChanged) {
    }

    /**
     * Ad hoc conference additions go to addToAdhocConference on a fresh Call, with the request and
     * the chat.
     */
    @Override
    public void handleAddToAdhocConferenceMessage(AddToAdhocConference cmd) {
        Call call = new Call(m_user, m_localizer,m_imUser);
        call.addToAdhocConference(m_chat, cmd);
    }

    @Override
    public void handleNotifyAvatarChangedMessage(NotifyAvatarChanged avatarChanged) {
    }

    @Override
    public void handleNotifyPrimaryUCServerUpMessage(NotifyPrimaryUCServerUp notifyPrimaryUCServerUp) {
    }

    @Override
    public void handleNotifyServerAddressesChangedMessage(NotifyServerAddressesChanged notifyServerAddressesChanged) {
    }

}

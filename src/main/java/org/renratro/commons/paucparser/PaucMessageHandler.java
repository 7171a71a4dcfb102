/*
 * Declares one callback for each protocol message class, so a single implementing object can
 * receive requests, responses and notifications, each through its own named method. Each method
 * takes exactly the concrete message type its name carries, so the caller chooses which method to
 * call; the handler does not cast or switch on types. Two capability-query callbacks return a
 * boolean to whoever invokes them. Every other callback returns nothing, so any reaction must
 * happen through the implementer's own side effects. The interface declares no fields, so it holds
 * no shared state.
 */
package org.renratro.commons.paucparser;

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

/**
 * No method has a default body, so every implementing class must supply all of the callbacks.
 * Adding, renaming or retyping one here forces a matching edit in every implementer. Any state
 * kept between calls has to live in the implementing class.
 */
public interface PaucMessageHandler {

//Request Category	
	public boolean handleQueryAllCapabilitiesMessage(QueryAllCapabilities msg);

	/**
	 * Like the all-capabilities callback above it, this returns a boolean instead of void, so its
	 * caller can branch on the outcome. The meaning of true and false is left to implementers,
	 * since this declaration fixes no contract.
	 */
	public boolean handleQueryCapabilityMessage(QueryCapability msg);

	/**
	 * From here on every callback is void, so a handler has no return channel to its caller and
	 * can only act through side effects.
	 */
	public void handleQueryDomainInformationMessage(QueryDomainInformation msg);

	public void handleQueryImIdMappingMessage(QueryImIdMapping msg);

	/**
	 * The parameter is the concrete message class, so whoever calls this must have resolved the
	 * exact type first. Passing a broader message type would not compile.
	 */
	public void handleQueryCallLogMessage(QueryCallLog msg);

	/**
	 * Nothing in the signature rejects a null msg, so an implementation that reads from it relies
	 * on its caller never passing null.
	 */
	public void handleClearCallLogsMessage(ClearCallLogs msg);

	/**
	 * This is separate from handleCallHistoryResponseMessage further down. Request and response
	 * classes for the same data each get their own method instead of sharing one.
	 */
	public void handleQueryCallHistoryMessage(QueryCallHistory msg);

	/**
	 * The position of a method in the interface has no effect on how it is called, so moving
	 * declarations between headings is harmless.
	 */
	public void handleQueryVoicemailBeingLeftMessage(
			QueryVoicemailBeingLeft msg);

	// Response Category
	public void handleAllCapabilitiesResponseMessage(AllCapabilitiesResponse msg);
	
	/**
	 * CallUser sits under the response heading, so the section comments only group methods and do
	 * not limit which direction a message travels.
	 */
	public void handleCallUserMessage(CallUser msg);
	
	/**
	 * Unlike the boolean-returning capability queries, this response callback is void, so its
	 * result can only be recorded in the implementer's own state.
	 */
	public void handleCapabilityResponseMessage(CapabilityResponse msg);

	public void handleConferenceExtensionsResponseMessage(
			ConferenceExtensionsResponse msg);
	
	/**
	 * Conference callbacks are spread across several headings, so anyone changing conference
	 * handling must check each section.
	 */
	public void handleConferenceParticipantAliasesResponseMessage(ConferenceParticipantAliasesResponse msg);
	
	public void handleConferenceStatusResponseMessage(ConferenceStatusResponse msg);
	
	/**
	 * Each participant action has its own message class and method: disconnect, mute, unmute,
	 * alias. A new action therefore means a new method here and in every implementer.
	 */
	public void handleDisconnectConferenceParticipantMessage(DisconnectConferenceParticipant msg);
	
	public void handleAddToAdhocConferenceMessage(AddToAdhocConference msg);

	public void handleDomainInformationResponseMessage(
			DomainInformationResponse msg);

	/**
	 * This takes a single FindUser message, while results come through
	 * handleFindUsersResponseMessage, a separately named callback with a plural type.
	 */
	public void handleFindUserMessage(FindUser msg);

	/**
	 * Password change, its response, and the complexity-rule query and response take four adjacent
	 * callbacks, so each step is handled independently.
	 */
	public void handleChangePasswordMessage(ChangePassword msg);

	public void handleChangePasswordResponseMessage(ChangePasswordResponse msg);

	public void handleQueryPasswordComplexityRulesMessage(
			QueryPasswordComplexityRules msg);

	public void handlePasswordComplexityRulesResponseMessage(
			PasswordComplexityRulesResponse msg);

	public void handleFindUsersResponseMessage(FindUsersResponse msg);

	public void handleFollowedUsersResponseMessage(FollowedUsersResponse msg);

	/**
	 * Follow and unfollow are separate methods, with unfollow declared much later; there is no
	 * single toggle callback.
	 */
	public void handleFollowUserMessage(FollowUser msg);

	/**
	 * This is a callback of its own, distinct from every typed response method. Declaring it does
	 * not by itself route any message to two callbacks.
	 */
	public void handleGenericResponseMessage(GenericResponse msg);

	public void handleImIdMappingResponseMessage(ImIdMappingResponse msg);

	/**
	 * The invite request and InviteToConferenceResponse are declared far apart, but both must be
	 * implemented since every method here is abstract.
	 */
	public void handleInviteToConferenceMessage(InviteToConference msg);

	public void handleHandoffCallMessage(HandoffCall msg);
	
	public void handleJoinConferenceMessage(JoinConference msg);
	
	/**
	 * Listening to a voicemail being left and picking one up are two callbacks; the pickup one is
	 * declared under the notification heading.
	 */
	public void handleListenVoicemailBeingLeftMessage(ListenVoicemailBeingLeft msg);

	/**
	 * Lock here and unlock later are separate methods with no shared parameter type.
	 */
	public void handleLockConferenceMessage(LockConference msg);
	
	/**
	 * Read and unread marking get one method each, so a handler never inspects a flag to tell them
	 * apart.
	 */
	public void handleMarkVoicemailAsReadMessage(MarkVoicemailAsRead msg);
	
	public void handleMarkVoicemailAsUnreadMessage(MarkVoicemailAsUnread msg);
	
	/**
	 * Delete, add and modify of personal directory contacts each have their own message class and
	 * callback. Their order of declaration carries no meaning at run time.
	 */
	public void handleDeletePersonalDirectoryContactMessage(DeletePersonalDirectoryContact msg);
	
	public void handleAddPersonalDirectoryContactMessage(AddPersonalDirectoryContact msg);
	
	public void handleModifyPersonalDirectoryContactMessage(ModifyPersonalDirectoryContact msg);
	
	public void handleCallLogResponseMessage(CallLogResponse msg);
	
	public void handleCallHistoryResponseMessage(CallHistoryResponse msg);

	public void handleMoveVoicemailToFolderMessage(MoveVoicemailToFolder msg);
	
	public void handleDeleteVoicemailMessage(DeleteVoicemail msg);

	/**
	 * This covers a single participant. The mute-all variant is a separate callback near the end
	 * that takes its own message class.
	 */
	public void handleMuteConferenceParticipantMessage(MuteConferenceParticipant msg);

	// Notification Category
	public void handleNotifyActiveConferenceTalkerChangedMessage(NotifyActiveConferenceTalkerChanged msg);

	public void handleNotifyServerAddressesChangedMessage(NotifyServerAddressesChanged msg);
	
	public void handleNotifyPrimaryUCServerUpMessage(NotifyPrimaryUCServerUp msg);
	
	public void handleNotifySystemStateChangedMessage(NotifySystemStateChanged msg);
	
	public void handleNotifyConferenceParticipantAliasChangedMessage(
			NotifyConferenceParticipantAliasChanged msg);
	
	public void handleNotifyConferenceLockStatusChangedMessage(
			NotifyConferenceLockStatusChanged msg);

	public void handleNotifyConferenceParticipantMuteStateChangedMessage(
			NotifyConferenceParticipantMuteStateChanged msg);
	
	/**
	 * These two followed-user notifications have distinct parameter types, so the callback is
	 * chosen by message class, not by a field inside one shared notification.
	 */
	public void handleNotifyFollowedUserMoreAvailableMessage(NotifyFollowedUserMoreAvailable msg);
	
	public void handleNotifyFollowedUserChangedMessage(NotifyFollowedUserChanged msg);
	
	/**
	 * Entered and left are separate callbacks, so an implementer tracking conference membership
	 * must update its own records in both.
	 */
	public void handleNotifyParticipantEnteredConferenceMessage(NotifyParticipantEnteredConference msg);

	public void handleNotifyParticipantLeftConferenceMessage(NotifyParticipantLeftConference msg);
	
	/**
	 * This reports the start of a voicemail being left. The matching end arrives through
	 * handleNotifyVoicemailNoLongerBeingLeftMessage, declared much later.
	 */
	public void handleNotifyVoicemailBeingLeftMessage(NotifyVoicemailBeingLeft msg);
	
	public void handleNotifyVoicemailMessageStatusChangedMessage(NotifyVoicemailMessageStatusChanged msg);
	
	/**
	 * Changed and cleared call logs are separate notifications; the cleared case is not folded
	 * into the changed one.
	 */
	public void handleNotifyCallLogsChangedMessage(NotifyCallLogsChanged msg);

	public void handleNotifyCallLogsClearedMessage(NotifyCallLogsCleared msg);
	
	public void handleNotifyTwinningChangedMessage(NotifyTwinningChanged msg);

	public void handleNotifyTwinningAllowedChangedMessage(NotifyTwinningAllowedChanged msg);

	/**
	 * Call establishment and call disconnection come through two different callbacks; the
	 * disconnection callback is declared a few methods below.
	 */
	public void handleNotifyCallEstablishedMessage(NotifyCallEstablished msg);

	/**
	 * Do-not-disturb handling spans four adjacent methods: the change notification, the query, its
	 * response and the set request.
	 */
	public void handleNotifyDNDStateChangedMessage(NotifyDNDStateChanged msg);
	
	public void handleQueryDNDStateMessage(QueryDNDState msg);
	
	public void handleDNDStateResponseMessage(DNDStateResponse msg);
	
	public void handleSetDNDStateMessage(SetDNDState msg);
	
	public void handleNotifyCallDisconnectedMessage(NotifyCallDisconnected msg);

	public void handlePickupVoicemailBeingLeftMessage(PickupVoicemailBeingLeft msg);
	
	/**
	 * Query callbacks from here down sit under the notification heading even though their
	 * parameter types are queries. The heading does not change their contract.
	 */
	public void handleQueryConferenceExtensionsMessage(QueryConferenceExtensions msg);
	
	public void handleQueryConferenceParticipantAliasesMessage(QueryConferenceParticipantAliases msg);

	public void handleQueryConferenceStatusMessage(QueryConferenceStatus msg);
	
	public void handleQueryFollowedUsersMessage(QueryFollowedUsers msg);

	/**
	 * Both the plain and the Ex server-information queries exist, each with its own response
	 * callback further down, so an implementer has to handle both forms.
	 */
	public void handleQueryServerInformationMessage(QueryServerInformation msg);
	
	public void handleQueryServerInformationExMessage(QueryServerInformationEx msg);
	
	public void handleQuerySipIdMappingMessage(QuerySipIdMapping msg);
	
	public void handleQueryEstablishedCallsMessage(QueryEstablishedCalls msg);
	
	public void handleQueryTwinningMessage(QueryTwinning msg);
	
	public void handleQueryTwinningAllowedMessage(QueryTwinningAllowed msg);

	public void handleQueryVoicemailFolderNamesMessage(QueryVoicemailFolderNames msg);

	public void handleQueryVoicemailFolderStatusMessage(QueryVoicemailFolderStatus msg);

	/**
	 * The name repeats Message because the parameter type already ends in Message. The pattern is
	 * always handle, then the type name, then Message.
	 */
	public void handleQueryVoicemailMessageMessage(QueryVoicemailMessage msg);

	public void handleRemoveConferenceParticipantAliasMessage(
			RemoveConferenceParticipantAlias msg);

	public void handleServerInformationResponseMessage(ServerInformationResponse msg);
	
	public void handleServerInformationResponseExMessage(ServerInformationResponseEx msg);

	public void handleSetConferenceParticipantAliasMessage(SetConferenceParticipantAlias msg);

	public void handleSipIdMappingResponseMessage(SipIdMappingResponse msg);
	
	/**
	 * Starting and stopping call recording have their own request methods. The matching started
	 * and stopped notifications are declared near the end.
	 */
	public void handleStartCallRecordingMessage(StartCallRecording msg);
	
	public void handleStopCallRecordingMessage(StopCallRecording msg);
	
	public void handleUnfollowUserMessage(UnfollowUser msg);
	
	public void handleUnlockConferenceMessage(UnlockConference msg);

	public void handleUnmuteConferenceParticipantMessage(UnmuteConferenceParticipant msg);

	public void handleVoicemailBeingLeftResponseMessage(VoicemailBeingLeftResponse msg);
	
	public void handleVoicemailFolderNamesResponseMessage(VoicemailFolderNamesResponse msg);
	
	public void handleVoicemailFolderStatusResponseMessage(VoicemailFolderStatusResponse msg);
	
	public void handleVoicemailMessageResponseMessage(VoicemailMessageResponse msg);
	
	/**
	 * The CallUser request callback sits near the top under the response heading, while its
	 * response type is handled here.
	 */
	public void handleCallUserResponseMessage(CallUserResponse msg);

	public void handleMuteAllConferenceParticipantsMessage(
			MuteAllConferenceParticipants msg);

	public void handleUnmuteAllConferenceParticipantsMessage(
			UnmuteAllConferenceParticipants msg);
	
	public void handleInviteToConferenceResponseMessage(InviteToConferenceResponse msg);

	/**
	 * This closes the voicemail-being-left sequence whose start is reported by
	 * handleNotifyVoicemailBeingLeftMessage.
	 */
	public void handleNotifyVoicemailNoLongerBeingLeftMessage(NotifyVoicemailNoLongerBeingLeft msg);

	//Geolocation Messages
	public void handleCurrentLocationResponseMessage(CurrentLocationResponse msg);

	/**
	 * The geolocation section mixes notifications, requests and responses, but each callback still
	 * takes its own concrete type.
	 */
	public void handleNotifyLocateNowMessage(NotifyLocateNow msg);

	public void handleNotifyLocationBeingObservedMessage(NotifyLocationBeingObserved msg);

	public void handleNotifyLocationNotBeingObservedMessage(NotifyLocationNotBeingObserved msg);

	public void handleRequestDeleteLocationInfoMessage(RequestDeleteLocationInfo msg);

	public void handleNotifyLocationUpdatedMessage(NotifyLocationUpdated msg);

	public void handleQueryCurrentLocationMessage(QueryCurrentLocation msg);

	/**
	 * Starting location updates has a request callback and a dedicated response callback. Stopping
	 * updates has only a request callback in this interface.
	 */
	public void handleRequestStartLocationUpdatesMessage(RequestStartLocationUpdates msg);

	public void handleRequestStopLocationUpdatesMessage(RequestStopLocationUpdates msg);

	public void handleNotifyLocationInfoNoLongerAvailableMessage(NotifyLocationInfoNoLongerAvailable msg);

	public void handleRequestStartLocationUpdatesResponseMessage(
			RequestStartLocationUpdatesResponse msg);
	
	//Directory && Roster messages
	public void handleCurrentDirectoryVersionResponseMessage(CurrentDirectoryVersionResponse msg);

	/**
	 * Directory deltas are requested through handleGetDirectoryDeltasMessage just below and
	 * answered here. The current directory version has its own query and response pair.
	 */
	public void handleDirectoryDeltasResponseMessage(DirectoryDeltasResponse msg);

	public void handleGetDirectoryDeltasMessage(GetDirectoryDeltas msg);

	/**
	 * External contacts are requested here, answered by handleExternalContactsResponseMessage, and
	 * announced as changed by a notification at the end.
	 */
	public void handleGetExternalContactsMessage(GetExternalContacts msg);

	public void handleQueryCurrentDirectoryVersionMessage(QueryCurrentDirectoryVersion msg);

	//Phone messages
	public void handleSetCallFacilityNumberMessage(SetCallFacilityNumber  msg);

	/**
	 * Transfer and disconnect are independent callbacks with separate message classes, so there is
	 * no shared call-action type to switch on.
	 */
	public void handleTransferCallMessage(TransferCall msg);

	public void handleDisconnectCallMessage(DisconnectCall msg);

	public void handleSetTwinningMessage(SetTwinning msg);

	/**
	 * Call facility numbers have a set request, a query, a response and a change notification,
	 * each as a separate method in this section.
	 */
	public void handleQueryCallFacilityNumbersMessage(QueryCallFacilityNumbers msg);

	public void handleNotifyCallFacilityNumbersChangedMessage(NotifyCallFacilityNumbersChanged msg);

	public void handleCallFacilityNumbersResponseMessage(CallFacilityNumbersResponse msg);

	public void handleEstablishedCallsResponseMessage(EstablishedCallsResponse msg);

	/**
	 * This answers handleGetPersonalDirectoryMessage, which is declared further down; declaration
	 * order need not follow request order.
	 */
	public void handlePersonalDirectoryResponseMessage(PersonalDirectoryResponse msg);

	public void handleTwinningResponseMessage(TwinningResponse msg);

	public void handleTwinningAllowedResponseMessage(TwinningAllowedResponse msg);

	public void handleNotifyDirectoryChangedMessage(NotifyDirectoryChanged msg);

	public void handleGetPersonalDirectoryMessage(GetPersonalDirectory msg);

	//Query/Response pairs for extended roster info
	public void handleGetUserContactInfoMessage(GetUserContactInfo msg);

	/**
	 * This pairs with the GetUserContactInfo callback above it. Matching a response to its request
	 * is left to the implementer.
	 */
	public void handleGetUserContactInfoResponseMessage(GetUserContactInfoResponse msg);

	//Address book
	public void handleExternalContactsResponseMessage(ExternalContactsResponse msg);

	/**
	 * The log-on callback sits under the address book heading; headings here group loosely and
	 * bind nothing.
	 */
	public void handleLogOnServerMessage(LogOnServer msg);

	/**
	 * Roster additions and deletions are two separate callbacks with their own message types.
	 */
	public void handleAddToRosterMessage(AddToRoster msg);

	public void handleDeleteFromRosterMessage(DeleteFromRoster msg);

	public void handleNotifyCallRecordingStartedMessage(NotifyCallRecordingStarted msg);

	public void handleNotifyCallRecordingStoppedMessage(NotifyCallRecordingStopped msg);

	public void handleNotifyExternalContactsChangedMessage(NotifyExternalContactsChanged msg);

	/**
	 * This is the last callback. A new message type would need a method added alongside these,
	 * following the same handle, type, Message naming.
	 */
	public void handleNotifyAvatarChangedMessage(NotifyAvatarChanged msg);

}

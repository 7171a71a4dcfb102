/*
 * Turns a PAUC XML string into the matching message object. A static table, built once when the
 * class loads, maps each message class's simple name to that class. createMessage runs one shared
 * pull parser over the text until the first message element, uses that element's name attribute to
 * choose and instantiate a class, sets the id, and hands the parser to the object's fromXml. An
 * optional validity check then runs according to the chosen ValidityCheckMode. All parsing goes
 * through one lazily created parser guarded by the class monitor, so calls are serialized and each
 * call re-points the parser with setInput before using it.
 */
package org.renratro.commons.paucparser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.renratro.commons.paucparser.exceptions.PaucGeneralException;
import org.renratro.commons.paucparser.exceptions.PaucMessageValidityException;
import org.renratro.commons.paucparser.exceptions.UnsupportedPaucMessageException;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PaucMessageFactory {

    /**
     * Element and attribute names read by createMessage. The element name is matched ignoring
     * case. The attribute names are passed to getAttributeValue exactly as written here.
     */
    static final String MESSAGE_ELEM = "message";
    static final String NAME_ATTRIB = "name";
    static final String ID_ATTRIB = "id";
    static final String CATEGORY_ATTRIB = "cat";
    static final String SUBCATEGORY_ATTRIB = "subcat";

	/**
	 * Returned unchanged by getPaucProtocolVersion. Nothing in this class compares it with the
	 * parsed XML.
	 */
	private static final String PAUC_PROTOCOL_VERSION = "1.2";

    /**
     * Single parser reused by every createMessage call. It stays null until the first call creates
     * it, and each call re-points it at new input with setInput. That shared position is why both
     * methods that touch it are static synchronized.
     */
    private static XmlPullParser sXpp;
    /**
     * Lookup from the message name attribute to the class to instantiate. It is filled once in the
     * static block and only read afterwards. Its keys are exact simple class names, so the lookup
     * is case-sensitive.
     */
    private static Map<String, Class<?>> sMessageTypeMap;

    /**
     * Selects what createMessage does after a message has parsed. ALWAYS rejects any message whose
     * isValid returns false. NEVER skips the check. ALWAYS_EXCEPT_FAILURE_RESPONSES checks
     * everything except generic responses whose response code is not 200.
     */
    public enum ValidityCheckMode {
        ALWAYS,
        NEVER,
        ALWAYS_EXCEPT_FAILURE_RESPONSES
    }

    /**
     * Private so that the class is used only through its static members.
     */
    private PaucMessageFactory() {
    }

	/**
	 * Reports the fixed protocol version constant, independent of any message parsed.
	 */
	public static String getPaucProtocolVersion() {
		return PAUC_PROTOCOL_VERSION;
	}

    static {
        // Each entry is keyed by getSimpleName, so the key follows the class name. The CallUser
        // entry is reached only when the name attribute is exactly "CallUser"; "calluser", or a
        // name missing from this block, ends in UnsupportedPaucMessageException. Supporting a new
        // message type means importing its class and adding a put here. A second put with the same
        // key would replace the earlier class.
        sMessageTypeMap = new HashMap<String, Class<?>>();
        sMessageTypeMap.put(AllCapabilitiesResponse.class.getSimpleName(), AllCapabilitiesResponse.class);
        sMessageTypeMap.put(AddToAdhocConference.class.getSimpleName(), AddToAdhocConference.class);
        sMessageTypeMap.put(CallUser.class.getSimpleName(), CallUser.class);
        sMessageTypeMap.put(CallUserResponse.class.getSimpleName(), CallUserResponse.class);
        sMessageTypeMap.put(CapabilityResponse.class.getSimpleName(), CapabilityResponse.class);
        sMessageTypeMap.put(ConferenceExtensionsResponse.class.getSimpleName(), ConferenceExtensionsResponse.class);
        sMessageTypeMap.put(ConferenceParticipantAliasesResponse.class.getSimpleName(), ConferenceParticipantAliasesResponse.class);
        sMessageTypeMap.put(ConferenceStatusResponse.class.getSimpleName(), ConferenceStatusResponse.class);
        sMessageTypeMap.put(CurrentDirectoryVersionResponse.class.getSimpleName(), CurrentDirectoryVersionResponse.class);
        sMessageTypeMap.put(CurrentLocationResponse.class.getSimpleName(), CurrentLocationResponse.class);
        sMessageTypeMap.put(DeleteVoicemail.class.getSimpleName(), DeleteVoicemail.class);
        sMessageTypeMap.put(DirectoryDeltasResponse.class.getSimpleName(), DirectoryDeltasResponse.class);
        sMessageTypeMap.put(DisconnectConferenceParticipant.class.getSimpleName(), DisconnectConferenceParticipant.class);
        sMessageTypeMap.put(DomainInformationResponse.class.getSimpleName(), DomainInformationResponse.class);
        sMessageTypeMap.put(FindUser.class.getSimpleName(), FindUser.class);
        sMessageTypeMap.put(FindUsersResponse.class.getSimpleName(), FindUsersResponse.class);
        sMessageTypeMap.put(FollowedUsersResponse.class.getSimpleName(), FollowedUsersResponse.class);
        sMessageTypeMap.put(FollowUser.class.getSimpleName(), FollowUser.class);
        sMessageTypeMap.put(GenericResponse.class.getSimpleName(), GenericResponse.class);
        sMessageTypeMap.put(GetDirectoryDeltas.class.getSimpleName(), GetDirectoryDeltas.class);
        sMessageTypeMap.put(GetExternalContacts.class.getSimpleName(), GetExternalContacts.class);
        sMessageTypeMap.put(GetPersonalDirectory.class.getSimpleName(), GetPersonalDirectory.class);
        sMessageTypeMap.put(HandoffCall.class.getSimpleName(), HandoffCall.class);
        sMessageTypeMap.put(PersonalDirectoryResponse.class.getSimpleName(), PersonalDirectoryResponse.class);
        sMessageTypeMap.put(ImIdMappingResponse.class.getSimpleName(), ImIdMappingResponse.class);
        sMessageTypeMap.put(InviteToConference.class.getSimpleName(), InviteToConference.class);
        sMessageTypeMap.put(InviteToConferenceResponse.class.getSimpleName(), InviteToConferenceResponse.class);
        sMessageTypeMap.put(JoinConference.class.getSimpleName(), JoinConference.class);
        sMessageTypeMap.put(ListenVoicemailBeingLeft.class.getSimpleName(), ListenVoicemailBeingLeft.class);
        sMessageTypeMap.put(LockConference.class.getSimpleName(), LockConference.class);
        sMessageTypeMap.put(MarkVoicemailAsRead.class.getSimpleName(), MarkVoicemailAsRead.class);
        sMessageTypeMap.put(MarkVoicemailAsUnread.class.getSimpleName(), MarkVoicemailAsUnread.class);
        sMessageTypeMap.put(DeletePersonalDirectoryContact.class.getSimpleName(), DeletePersonalDirectoryContact.class);
        sMessageTypeMap.put(ModifyPersonalDirectoryContact.class.getSimpleName(), ModifyPersonalDirectoryContact.class);
        sMessageTypeMap.put(AddPersonalDirectoryContact.class.getSimpleName(), AddPersonalDirectoryContact.class);
        sMessageTypeMap.put(ChangePassword.class.getSimpleName(), ChangePassword.class);
        sMessageTypeMap.put(ChangePasswordResponse.class.getSimpleName(), ChangePasswordResponse.class);
        sMessageTypeMap.put(CallLogResponse.class.getSimpleName(), CallLogResponse.class);
        sMessageTypeMap.put(ClearCallLogs.class.getSimpleName(), ClearCallLogs.class);
        sMessageTypeMap.put(CallHistoryResponse.class.getSimpleName(), CallHistoryResponse.class);
        sMessageTypeMap.put(MoveVoicemailToFolder.class.getSimpleName(), MoveVoicemailToFolder.class);
        sMessageTypeMap.put(MuteAllConferenceParticipants.class.getSimpleName(), MuteAllConferenceParticipants.class);
        sMessageTypeMap.put(MuteConferenceParticipant.class.getSimpleName(), MuteConferenceParticipant.class);
        sMessageTypeMap.put(NotifyActiveConferenceTalkerChanged.class.getSimpleName(), NotifyActiveConferenceTalkerChanged.class);
        sMessageTypeMap.put(NotifyServerAddressesChanged.class.getSimpleName(), NotifyServerAddressesChanged.class);
        sMessageTypeMap.put(NotifyAvatarChanged.class.getSimpleName(), NotifyAvatarChanged.class);
        sMessageTypeMap.put(NotifyCallLogsChanged.class.getSimpleName(), NotifyCallLogsChanged.class);
        sMessageTypeMap.put(NotifyCallLogsCleared.class.getSimpleName(), NotifyCallLogsCleared.class);
        sMessageTypeMap.put(NotifyExternalContactsChanged.class.getSimpleName(), NotifyExternalContactsChanged.class);
        sMessageTypeMap.put(NotifyConferenceParticipantAliasChanged.class.getSimpleName(), NotifyConferenceParticipantAliasChanged.class);
        sMessageTypeMap.put(NotifyConferenceLockStatusChanged.class.getSimpleName(), NotifyConferenceLockStatusChanged.class);
        sMessageTypeMap.put(NotifyConferenceParticipantMuteStateChanged.class.getSimpleName(), NotifyConferenceParticipantMuteStateChanged.class);
        sMessageTypeMap.put(NotifyFollowedUserChanged.class.getSimpleName(), NotifyFollowedUserChanged.class);
        sMessageTypeMap.put(NotifyFollowedUserMoreAvailable.class.getSimpleName(), NotifyFollowedUserMoreAvailable.class);
        sMessageTypeMap.put(NotifyLocateNow.class.getSimpleName(), NotifyLocateNow.class);
        sMessageTypeMap.put(NotifyLocationBeingObserved.class.getSimpleName(), NotifyLocationBeingObserved.class);
        sMessageTypeMap.put(NotifyLocationInfoNoLongerAvailable.class.getSimpleName(), NotifyLocationInfoNoLongerAvailable.class);
        sMessageTypeMap.put(NotifyLocationNotBeingObserved.class.getSimpleName(), NotifyLocationNotBeingObserved.class);
        sMessageTypeMap.put(NotifyLocationUpdated.class.getSimpleName(), NotifyLocationUpdated.class);
        sMessageTypeMap.put(NotifyParticipantEnteredConference.class.getSimpleName(), NotifyParticipantEnteredConference.class);
        sMessageTypeMap.put(NotifyParticipantLeftConference.class.getSimpleName(), NotifyParticipantLeftConference.class);
        sMessageTypeMap.put(NotifyVoicemailBeingLeft.class.getSimpleName(), NotifyVoicemailBeingLeft.class);
        sMessageTypeMap.put(NotifyVoicemailNoLongerBeingLeft.class.getSimpleName(), NotifyVoicemailNoLongerBeingLeft.class);
        sMessageTypeMap.put(NotifyVoicemailMessageStatusChanged.class.getSimpleName(), NotifyVoicemailMessageStatusChanged.class);
        sMessageTypeMap.put(NotifyCallFacilityNumbersChanged.class.getSimpleName(), NotifyCallFacilityNumbersChanged.class);
        sMessageTypeMap.put(NotifyDirectoryChanged.class.getSimpleName(), NotifyDirectoryChanged.class);
        sMessageTypeMap.put(NotifyTwinningChanged.class.getSimpleName(), NotifyTwinningChanged.class);
        sMessageTypeMap.put(NotifyTwinningAllowedChanged.class.getSimpleName(), NotifyTwinningAllowedChanged.class);
        sMessageTypeMap.put(NotifyCallEstablished.class.getSimpleName(), NotifyCallEstablished.class);
        sMessageTypeMap.put(NotifyCallDisconnected.class.getSimpleName(), NotifyCallDisconnected.class);
        sMessageTypeMap.put(NotifyCallRecordingStarted.class.getSimpleName(), NotifyCallRecordingStarted.class);
        sMessageTypeMap.put(NotifyCallRecordingStopped.class.getSimpleName(), NotifyCallRecordingStopped.class);
        sMessageTypeMap.put(NotifySystemStateChanged.class.getSimpleName(), NotifySystemStateChanged.class);
        sMessageTypeMap.put(NotifyPrimaryUCServerUp.class.getSimpleName(), NotifyPrimaryUCServerUp.class);
        sMessageTypeMap.put(PickupVoicemailBeingLeft.class.getSimpleName(), PickupVoicemailBeingLeft.class);
        sMessageTypeMap.put(QueryAllCapabilities.class.getSimpleName(), QueryAllCapabilities.class);
        sMessageTypeMap.put(QueryCapability.class.getSimpleName(), QueryCapability.class);
        sMessageTypeMap.put(QueryConferenceExtensions.class.getSimpleName(), QueryConferenceExtensions.class);
        sMessageTypeMap.put(QueryConferenceParticipantAliases.class.getSimpleName(), QueryConferenceParticipantAliases.class);
        sMessageTypeMap.put(QueryConferenceStatus.class.getSimpleName(), QueryConferenceStatus.class);
        sMessageTypeMap.put(QueryCurrentDirectoryVersion.class.getSimpleName(), QueryCurrentDirectoryVersion.class);
        sMessageTypeMap.put(QueryCurrentLocation.class.getSimpleName(), QueryCurrentLocation.class);
        sMessageTypeMap.put(QueryDomainInformation.class.getSimpleName(), QueryDomainInformation.class);
        sMessageTypeMap.put(QueryFollowedUsers.class.getSimpleName(), QueryFollowedUsers.class);
        sMessageTypeMap.put(QueryImIdMapping.class.getSimpleName(), QueryImIdMapping.class);
        sMessageTypeMap.put(QueryCallLog.class.getSimpleName(), QueryCallLog.class);
        sMessageTypeMap.put(QueryCallHistory.class.getSimpleName(), QueryCallHistory.class);
        sMessageTypeMap.put(QueryServerInformation.class.getSimpleName(), QueryServerInformation.class);
        sMessageTypeMap.put(QueryServerInformationEx.class.getSimpleName(), QueryServerInformationEx.class);
        sMessageTypeMap.put(QuerySipIdMapping.class.getSimpleName(), QuerySipIdMapping.class);
        sMessageTypeMap.put(QueryVoicemailBeingLeft.class.getSimpleName(), QueryVoicemailBeingLeft.class);
        sMessageTypeMap.put(QueryVoicemailFolderNames.class.getSimpleName(), QueryVoicemailFolderNames.class);
        sMessageTypeMap.put(QueryVoicemailFolderStatus.class.getSimpleName(), QueryVoicemailFolderStatus.class);
        sMessageTypeMap.put(QueryVoicemailMessage.class.getSimpleName(), QueryVoicemailMessage.class);
        sMessageTypeMap.put(QueryCallFacilityNumbers.class.getSimpleName(), QueryCallFacilityNumbers.class);
        sMessageTypeMap.put(QueryTwinning.class.getSimpleName(), QueryTwinning.class);
        sMessageTypeMap.put(QueryTwinningAllowed.class.getSimpleName(), QueryTwinningAllowed.class);
        sMessageTypeMap.put(QueryEstablishedCalls.class.getSimpleName(), QueryEstablishedCalls.class);
        sMessageTypeMap.put(QueryPasswordComplexityRules.class.getSimpleName(), QueryPasswordComplexityRules.class);
        sMessageTypeMap.put(RemoveConferenceParticipantAlias.class.getSimpleName(), RemoveConferenceParticipantAlias.class);
        sMessageTypeMap.put(RequestDeleteLocationInfo.class.getSimpleName(), RequestDeleteLocationInfo.class);
        sMessageTypeMap.put(RequestStartLocationUpdates.class.getSimpleName(), RequestStartLocationUpdates.class);
        sMessageTypeMap.put(RequestStartLocationUpdatesResponse.class.getSimpleName(), RequestStartLocationUpdatesResponse.class);
        sMessageTypeMap.put(RequestStopLocationUpdates.class.getSimpleName(), RequestStopLocationUpdates.class);
        sMessageTypeMap.put(ServerInformationResponse.class.getSimpleName(), ServerInformationResponse.class);
        sMessageTypeMap.put(ExternalContactsResponse.class.getSimpleName(), ExternalContactsResponse.class);
        sMessageTypeMap.put(ServerInformationResponseEx.class.getSimpleName(), ServerInformationResponseEx.class);
        sMessageTypeMap.put(SetCallFacilityNumber.class.getSimpleName(), SetCallFacilityNumber.class);
        sMessageTypeMap.put(SetConferenceParticipantAlias.class.getSimpleName(), SetConferenceParticipantAlias.class);
        sMessageTypeMap.put(SetTwinning.class.getSimpleName(), SetTwinning.class);
        sMessageTypeMap.put(TransferCall.class.getSimpleName(), TransferCall.class);
        sMessageTypeMap.put(DisconnectCall.class.getSimpleName(), DisconnectCall.class);
        sMessageTypeMap.put(SipIdMappingResponse.class.getSimpleName(), SipIdMappingResponse.class);
        sMessageTypeMap.put(StartCallRecording.class.getSimpleName(), StartCallRecording.class);
        sMessageTypeMap.put(StopCallRecording.class.getSimpleName(), StopCallRecording.class);
        sMessageTypeMap.put(UnfollowUser.class.getSimpleName(), UnfollowUser.class);
        sMessageTypeMap.put(UnlockConference.class.getSimpleName(), UnlockConference.class);
        sMessageTypeMap.put(UnmuteAllConferenceParticipants.class.getSimpleName(), UnmuteAllConferenceParticipants.class);
        sMessageTypeMap.put(UnmuteConferenceParticipant.class.getSimpleName(), UnmuteConferenceParticipant.class);
        sMessageTypeMap.put(VoicemailBeingLeftResponse.class.getSimpleName(), VoicemailBeingLeftResponse.class);
        sMessageTypeMap.put(VoicemailFolderNamesResponse.class.getSimpleName(), VoicemailFolderNamesResponse.class);
        sMessageTypeMap.put(VoicemailFolderStatusResponse.class.getSimpleName(), VoicemailFolderStatusResponse.class);
        sMessageTypeMap.put(PasswordComplexityRulesResponse.class.getSimpleName(), PasswordComplexityRulesResponse.class);
        sMessageTypeMap.put(VoicemailMessageResponse.class.getSimpleName(), VoicemailMessageResponse.class);
        sMessageTypeMap.put(CallFacilityNumbersResponse.class.getSimpleName(), CallFacilityNumbersResponse.class);
        sMessageTypeMap.put(TwinningResponse.class.getSimpleName(), TwinningResponse.class);
        sMessageTypeMap.put(TwinningAllowedResponse.class.getSimpleName(), TwinningAllowedResponse.class);
        sMessageTypeMap.put(EstablishedCallsResponse.class.getSimpleName(), EstablishedCallsResponse.class);
        sMessageTypeMap.put(GetUserContactInfo.class.getSimpleName(), GetUserContactInfo.class);
        sMessageTypeMap.put(GetUserContactInfoResponse.class.getSimpleName(), GetUserContactInfoResponse.class);
        sMessageTypeMap.put(LogOnServer.class.getSimpleName(), LogOnServer.class);
        sMessageTypeMap.put(QueryDNDState.class.getSimpleName(), QueryDNDState.class);
        sMessageTypeMap.put(DNDStateResponse.class.getSimpleName(), DNDStateResponse.class);
        sMessageTypeMap.put(NotifyDNDStateChanged.class.getSimpleName(), NotifyDNDStateChanged.class);
        sMessageTypeMap.put(SetDNDState.class.getSimpleName(), SetDNDState.class);
        sMessageTypeMap.put(AddToRoster.class.getSimpleName(), AddToRoster.class);
        // The order of the puts has no effect on lookup, since the HashMap matches by key text
        // only. Every class listed must be instantiable through a no-argument constructor, or
        // createMessage fails when it meets that name.
        sMessageTypeMap.put(DeleteFromRoster.class.getSimpleName(), DeleteFromRoster.class);
    }

    /**
     * Creates the shared parser on first use through the XmlPullParser factory. Being static
     * synchronized, it takes the same class monitor as createMessage, so two threads cannot both
     * see null and create two parsers. Factory failures surface as XmlPullParserException to the
     * caller of createMessage.
     */
    private static synchronized void createPullParserInstanceIfRequired() throws XmlPullParserException {
        if (sXpp == null) {
        	sXpp = XmlPullParserFactory.newInstance().newPullParser();
        }
    }

    /**
     * Parses one message string and returns a new, populated PaucMessage, or throws.
     * UnsupportedPaucMessageException means the name attribute has no table entry.
     * PaucMessageValidityException means the selected check failed. PaucGeneralException means no
     * usable message element was found or the class could not be instantiated. Parser and fromXml
     * errors propagate unchanged, because the method declares Exception. The method is
     * synchronized because setInput and next mutate the parser in sXpp, which all callers share.
     */
    public static synchronized PaucMessage createMessage(String messageXml, ValidityCheckMode validityCheckMode) throws UnsupportedPaucMessageException, PaucGeneralException, 
    																													PaucMessageValidityException, Exception {
        PaucMessage returnMessage = null;
        // xmlPullParser instance
        createPullParserInstanceIfRequired();

        // Resets the shared parser onto this string, discarding whatever position a previous call
        // left it in. After this, getEventType reports START_DOCUMENT.
        sXpp.setInput(new StringReader(messageXml));

        // Becomes true once the first message element is met, whether or not an object came of it.
        // It both ends the loop and stops the parser from being advanced past that point.
        boolean getOut = false;
        int eventType = sXpp.getEventType();
        // Walks the events one by one. Text, end tags and other start tags pass through the switch
        // without effect. For input like <envelope><message .../></envelope>, the envelope tag is
        // skipped and the loop stops on message. If END_DOCUMENT arrives first, getOut stays false
        // and the check after the loop throws.
        while (eventType != XmlPullParser.END_DOCUMENT && !getOut) {
        	switch(eventType) {
        		case XmlPullParser.START_DOCUMENT:
        			break;                     
        		case XmlPullParser.START_TAG:
            		// getName gives the element name of the current start tag. The comparison
            		// below ignores case, so <MESSAGE> stops the scan just as <message> does.
            		String tag = sXpp.getName();
            		if(tag.equalsIgnoreCase(MESSAGE_ELEM)) { // stop at the first <message> element
            			getOut = true;
            			// A null namespace looks each attribute up by its plain name. All four
            			// attributes must be present. Only name and id shape the object, while
            			// category and subcategory are carried into any exception thrown for this
            			// message.
            			String name = sXpp.getAttributeValue(null, NAME_ATTRIB);
            			String id = sXpp.getAttributeValue(null, ID_ATTRIB);
            			String category = sXpp.getAttributeValue(null, CATEGORY_ATTRIB);
            			String subcategory = sXpp.getAttributeValue(null, SUBCATEGORY_ATTRIB);
            			// The break inside this block leaves the switch, not the loop. With getOut
            			// already true, the loop ends without creating an object, returnMessage
            			// stays null, and the final check reports the message as unmappable. For
            			// example, <message name="CallUser" id="7" cat="x"/> lacks subcat and ends
            			// in PaucGeneralException.
            			if (name == null || id == null || category == null || subcategory == null) {
            				// malformed message or its not a PAUC message
            				break;
            			}
            			// Exact-key lookup. A null result means the name is not in the table and
            			// leads to the else branch.
            			Class<?> clazz = sMessageTypeMap.get(name);

            			if (clazz != null) {
            				try {
            					// Builds a fresh object through the mapped class's no-argument
            					// constructor. The cast relies on every class in the table being a
            					// PaucMessage.
            					returnMessage = (PaucMessage) clazz.newInstance();
            					// Sets the id read from the attribute. fromXml then receives the
            					// parser still positioned on the message start tag, because no
            					// next call has happened since it was matched.
            					returnMessage.setId(id);
            					returnMessage.fromXml(sXpp);
            					// Validation runs only after fromXml, so isValid is called on the
            					// filled object. Under NEVER neither branch runs, and the object
            					// is returned as parsed.
            					if(validityCheckMode == ValidityCheckMode.ALWAYS) {
            						if(!returnMessage.isValid()) {
            							// The exception carries the raw XML plus the four
            							// attribute values, so the caller can tell which message
            							// failed.
            							throw new PaucMessageValidityException("Message not valid", messageXml,
            																	name, id, category, subcategory);
            						}
            					} else if(validityCheckMode == ValidityCheckMode.ALWAYS_EXCEPT_FAILURE_RESPONSES) {
            						// Starts true so that anything other than a failing generic
            						// response is validated. A notification or a generic response
            						// with code 200 is checked, while a generic response with code
            						// 404 is returned without calling isValid.
            						boolean validataMessage = true;
            						if(returnMessage instanceof PaucGenericResponse) {
            							// Only exactly 200 counts as success here. Every other
            							// code, including another 2xx value such as 202, skips
            							// validation.
            							if (((PaucGenericResponse) returnMessage).getResponseCode() != 200) {
            								// bypass validation for failure responses
            								validataMessage = false;
            							}
            						}
            						// Reached for non-generic messages and for generic responses
            						// with code 200. An invalid one is rejected with the same
            						// context fields as in ALWAYS mode, under a different message
            						// text.
            						if(validataMessage && !returnMessage.isValid()) { 
            							throw new PaucMessageValidityException("Failure response not valid",
            								  messageXml, name, id, category, subcategory);
            						}
            					}
            				} catch (InstantiationException e) {
            					// Raised when the mapped class cannot be instantiated, for example
            					// when it is abstract or has no no-argument constructor. It is
            					// rewrapped with the message context, keeping only the original
            					// exception's message text.
            					throw new PaucGeneralException(e.getMessage(), messageXml, name, id, category, subcategory);
            				} catch (IllegalAccessException e) {
            					// Raised when the constructor is not accessible from this class,
            					// for example a private one. It is rewrapped the same way.
            					throw new PaucGeneralException(e.getMessage(), messageXml, name, id, category, subcategory);
            				}
            			} else {
            				// The name attribute was present but matched no table entry. The
            				// message text includes the name so that the missing mapping can be
            				// identified.
            				throw new UnsupportedPaucMessageException("PaucMessageFactory could not resolve " + name +
            														" to its handling class", messageXml, name, id, category, subcategory);
            			}
            		}

            	// Ends the START_TAG case. A start tag other than message changes no state, and
            	// the scan moves on.
            	break;
        	}
        	// Once the message element has been handled, the parser is left where fromXml put it.
        	// Skipping next keeps the loop from reading further, and the loop condition then stops
        	// on getOut.
        	if(!getOut) {
        		eventType = sXpp.next();
        	}
        }

        // fool proof
        if (!getOut || returnMessage == null) {
        	// Covers both ways of leaving the loop without an object: no message element before
        	// END_DOCUMENT, and a message element missing one of its four attributes. Exceptions
        	// thrown inside the loop never reach this point.
        	throw new PaucGeneralException("Could not map message to corresponding PaucMessage object", messageXml);
        }
        // A new instance is returned on each call. Only the parser and the lookup table are shared
        // between calls.
        return returnMessage;
    }

    /**
     * Kept for callers passing a flag: true maps to ALWAYS and false to NEVER. The
     * failure-response exemption is therefore reachable only through the ValidityCheckMode
     * overload. The delegated call takes the same class monitor again, which Java allows because
     * the lock is reentrant.
     */
    @Deprecated /* Use createMessage() with ValidityCheckMode */
    public static synchronized PaucMessage createMessage(String messageXml, boolean performValidityCheck) throws UnsupportedPaucMessageException, PaucGeneralException, 
																												PaucMessageValidityException, Exception {
        return createMessage(messageXml, performValidityCheck ? ValidityCheckMode.ALWAYS : ValidityCheckMode.NEVER);
    }
}

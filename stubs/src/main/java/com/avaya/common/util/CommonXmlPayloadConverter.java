// Stand-in for the one-X portal client library: writes its objects as XML and reads them back (JAXB).
package com.avaya.common.util;

import com.avaya.common.csta.*;
import com.avaya.common.csta.extended.services.*;
import com.avaya.common.csta.extensions.*;
import com.avaya.common.openapi.*;
import com.avaya.common.wstransfer.extensions.*;
import com.avaya.common.wstransfer.extensions.conferencing.*;
import com.avaya.common.wstransfer.extensions.dal.*;
import com.avaya.common.wstransfer.extensions.dal.userconfigurationdata.*;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

public class CommonXmlPayloadConverter {
    // every class that can be a document or an item of an "any" list; the root element is the simple class name
    private static final Class<?>[] s_roots = {
        // csta requests
        SnapshotDevice.class, DeleteCallLogEntryList.class, AVMSnapshotVoiceMailbox.class, AVMGetFolders.class,
        ConferenceCall.class, GetDoNotDisturb.class, SetDoNotDisturb.class, AVMDeleteMessage.class,
        AVMSetMessageState.class, ARSRecordCall.class, ARSStopRecordCall.class, SingleStepTransferCall.class,
        SetMicrophoneMute.class, AVMListenMessage.class, AVMPickupMessage.class, AVMMoveMessage.class,
        CommonMakeCall.class, CommonProxyMakeCall.class, CommonMuteCall.class, CommonClearConnection.class,
        // csta events
        ConnectionClearedEvent.class, EstablishedEvent.class, CallInformationEvent.class, DeliveredEvent.class,
        FailedEvent.class, HeldEvent.class, RetrievedEvent.class, ConferencedEvent.class, DoNotDisturbEvent.class,
        MicrophoneMuteEvent.class, CallLogEvent.class, AVMMessageStateChangedEvent.class, AVMNewMessageEvent.class,
        AVMMessageLeaveInProgressEvent.class, AVMFolderSnapshotEvent.class, AVMSnapshotEvent.class,
        ARSRecordCallStartedEvent.class, ARSRecordCallStoppedEvent.class, BackInServiceEvent.class,
        OutOfServiceEvent.class, SystemStatus.class,
        // private data payloads
        AdditionalInfo.class, AdditionalCallInfo.class, AdditionalConferenceInfo.class,
        // openapi
        Events.class, Event.class, UserLoginRequest.class, UserLoginResponse.class, Subscription.class,
        DirectorySearchResponse.class, PersonalDirectoryContact.class, DirectoryEvent.class,
        HAConfigurationChangeEvent.class, SecuritySettings.class, UserPasswordChangeResponse.class,
        UserPasswordAuthenticateResponse.class,
        // wstransfer extensions
        MoveCall.class, SetLockRequest.class, ConferenceLockedEvent.class, ConferenceActiveSpeakerEvent.class,
        UserConfigSettings.class, SCSUserData.class, IPOConfigDataChangedEvent.class
    };
    private static JAXBContext s_context;

    private static synchronized JAXBContext getContext() throws JAXBException {
        if (s_context == null) {
            s_context = JAXBContext.newInstance(s_roots);
        }
        return s_context;
    }

    public static String getCstaXmlPayload(Object payload) throws JAXBException {
        StringWriter xml = new StringWriter();
        getContext().createMarshaller().marshal(payload, xml);
        return xml.toString();
    }

    // type null: the root element names the class; else the XML is read as that class
    public static Object getRequestObjectPayload(Class<?> type, String xml) throws JAXBException {
        Unmarshaller unmarshaller = getContext().createUnmarshaller();
        if (type != null) {
            return unmarshaller.unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
        }
        return JAXBIntrospector.getValue(unmarshaller.unmarshal(new StringReader(xml)));
    }
}

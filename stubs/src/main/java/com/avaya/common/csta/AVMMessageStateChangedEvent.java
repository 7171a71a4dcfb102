// Stand-in for the one-X portal client library: event: a voicemail message changed state.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMMessageStateChangedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMMessageStateChangedEvent {
    public long messageId;
    public VoicemailStates newState;

    public long getMessageId() { return messageId; }
    public VoicemailStates getNewState() { return newState; }
}

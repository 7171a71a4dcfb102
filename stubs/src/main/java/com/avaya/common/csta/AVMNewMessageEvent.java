// Stand-in for the one-X portal client library: event: a new voicemail message.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMNewMessageEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMNewMessageEvent {
    public DeviceID device;
    public long messageId;
    public VoicemailStates state;

    public DeviceID getDevice() { return device; }
    public long getMessageId() { return messageId; }
    public VoicemailStates getState() { return state; }
}

// Stand-in for the one-X portal client library: request setting the state of a voicemail message.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMSetMessageState")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMSetMessageState {
    public DeviceID device;
    public long message;
    public VoicemailStates newState;

    public void setDevice(DeviceID device) { this.device = device; }
    public void setMessage(long message) { this.message = message; }
    public void setNewState(VoicemailStates newState) { this.newState = newState; }
}

// Stand-in for the one-X portal client library: event: a conference participant was muted or unmuted.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MicrophoneMuteEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class MicrophoneMuteEvent {
    public String auditoryApparatus;
    public ExtendedDeviceID invokingDevice;
    public boolean microphoneMuteOn;

    public String getAuditoryApparatus() { return auditoryApparatus; }
    public ExtendedDeviceID getInvokingDevice() { return invokingDevice; }
    public boolean isMicrophoneMuteOn() { return microphoneMuteOn; }
}

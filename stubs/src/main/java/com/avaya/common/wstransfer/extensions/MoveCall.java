// Stand-in for the one-X portal client library: request moving a call to another device of the user.
package com.avaya.common.wstransfer.extensions;

import com.avaya.common.csta.DeviceID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MoveCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class MoveCall {
    public String callId;
    public DeviceID device;

    public void setCallId(String callId) { this.callId = callId; }
    public void setDevice(DeviceID device) { this.device = device; }
}

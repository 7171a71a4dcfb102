// Stand-in for the one-X portal client library: request deleting a voicemail message.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMDeleteMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMDeleteMessage {
    public DeviceID device;
    public long message;

    public void setDevice(DeviceID device) { this.device = device; }
    public void setMessage(long message) { this.message = message; }
}

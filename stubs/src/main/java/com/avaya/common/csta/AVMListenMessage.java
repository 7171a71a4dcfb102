// Stand-in for the one-X portal client library: request playing a mailbox's message at a number.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMListenMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMListenMessage {
    public DeviceID listenDevice;
    public OneXClientModeEnum clientMode;
    public DeviceID targetDevice;

    public void setListenDevice(DeviceID listenDevice) { this.listenDevice = listenDevice; }
    public void setClientMode(OneXClientModeEnum clientMode) { this.clientMode = clientMode; }
    public void setTargetDevice(DeviceID targetDevice) { this.targetDevice = targetDevice; }
}

// Stand-in for the one-X portal client library: request taking over a message being left, at a number.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMPickupMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMPickupMessage {
    public DeviceID pickupDevice;
    public OneXClientModeEnum clientMode;
    public DeviceID targetDevice;

    public void setPickupDevice(DeviceID pickupDevice) { this.pickupDevice = pickupDevice; }
    public void setClientMode(OneXClientModeEnum clientMode) { this.clientMode = clientMode; }
    public void setTargetDevice(DeviceID targetDevice) { this.targetDevice = targetDevice; }
}

// Stand-in for the one-X portal client library: request switching do-not-disturb of a device.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SetDoNotDisturb")
@XmlAccessorType(XmlAccessType.FIELD)
public class SetDoNotDisturb {
    public DeviceID device;
    public boolean doNotDisturbOn;

    public void setDevice(DeviceID device) { this.device = device; }
    public void setDoNotDisturbOn(boolean doNotDisturbOn) { this.doNotDisturbOn = doNotDisturbOn; }
}

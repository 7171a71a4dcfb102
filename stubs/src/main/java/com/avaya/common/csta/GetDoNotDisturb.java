// Stand-in for the one-X portal client library: request for the do-not-disturb state of a device.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetDoNotDisturb")
@XmlAccessorType(XmlAccessType.FIELD)
public class GetDoNotDisturb {
    public DeviceID device;

    public void setDevice(DeviceID device) { this.device = device; }
}

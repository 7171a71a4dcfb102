// Stand-in for the one-X portal client library: request locking or unlocking a conference.
package com.avaya.common.wstransfer.extensions.conferencing;

import com.avaya.common.csta.DeviceID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SetLockRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class SetLockRequest {
    public DeviceID device;
    public boolean isConfLocked;
    public String confUniqueId;

    public void setDevice(DeviceID device) { this.device = device; }
    public void setIsConfLocked(boolean isConfLocked) { this.isConfLocked = isConfLocked; }
    public void setConfUniqueId(String confUniqueId) { this.confUniqueId = confUniqueId; }
}

// Stand-in for the one-X portal client library: request for the calls at a device.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SnapshotDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class SnapshotDevice {
    public DeviceID snapshotObject;

    public void setSnapshotObject(DeviceID snapshotObject) { this.snapshotObject = snapshotObject; }
}

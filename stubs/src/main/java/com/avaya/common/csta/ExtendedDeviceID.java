// Stand-in for the one-X portal client library: a device of an event (calling, called, subject...).
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ExtendedDeviceID {
    public DeviceID deviceIdentifier;

    public DeviceID getDeviceIdentifier() { return deviceIdentifier; }
}

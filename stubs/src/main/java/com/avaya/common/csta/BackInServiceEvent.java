// Stand-in for the one-X portal client library: event: a device went back into service.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "BackInServiceEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class BackInServiceEvent {
    public ExtendedDeviceID device;
    public EventCause cause;

    public ExtendedDeviceID getDevice() { return device; }
    public EventCause getCause() { return cause; }
}

// Stand-in for the one-X portal client library: event: a call is alerting.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DeliveredEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeliveredEvent {
    public ConnectionID connection;
    public ExtendedDeviceID callingDevice;
    public EventCause cause;
    public CSTACommonArguments extensions;

    public ConnectionID getConnection() { return connection; }
    public ExtendedDeviceID getCallingDevice() { return callingDevice; }
    public EventCause getCause() { return cause; }
    public CSTACommonArguments getExtensions() { return extensions; }
}

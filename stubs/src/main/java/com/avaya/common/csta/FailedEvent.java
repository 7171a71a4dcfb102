// Stand-in for the one-X portal client library: event: a call failed.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "FailedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class FailedEvent {
    public EventCause cause;

    public EventCause getCause() { return cause; }
}

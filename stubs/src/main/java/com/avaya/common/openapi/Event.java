// Stand-in for the one-X portal client library: one event for a device (an extension or "conference").
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Event")
@XmlAccessorType(XmlAccessType.FIELD)
public class Event {
    public String device;
    @XmlAnyElement(lax = true)
    public Object any;

    public String getDevice() { return device; }
    public Object getAny() { return any; }
}

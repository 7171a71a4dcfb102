// Stand-in for the one-X portal client library: event: the do-not-disturb state of a device.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DoNotDisturbEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class DoNotDisturbEvent {
    public boolean doNotDisturbOn;

    public boolean isDoNotDisturbOn() { return doNotDisturbOn; }
}

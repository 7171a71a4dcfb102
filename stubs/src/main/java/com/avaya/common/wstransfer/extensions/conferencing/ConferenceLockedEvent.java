// Stand-in for the one-X portal client library: event: a conference was locked or unlocked.
package com.avaya.common.wstransfer.extensions.conferencing;

import com.avaya.common.csta.EventCause;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConferenceLockedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConferenceLockedEvent {
    public String confUniqueId;
    public boolean isConfLocked;
    public EventCause eventCause;

    public String getConfUniqueId() { return confUniqueId; }
    public boolean isIsConfLocked() { return isConfLocked; }
    public EventCause getEventCause() { return eventCause; }
}

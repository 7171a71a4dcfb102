// Stand-in for the one-X portal client library: event: a call log entry was added, changed or deleted.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CallLogEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class CallLogEvent {
    public CallLogEventType type;
    public CallLogEntry entry;

    public CallLogEventType getType() { return type; }
    public CallLogEntry getEntry() { return entry; }
}

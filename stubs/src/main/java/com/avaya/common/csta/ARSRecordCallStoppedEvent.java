// Stand-in for the one-X portal client library: event: recording of a call stopped.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ARSRecordCallStoppedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class ARSRecordCallStoppedEvent {
    public ConnectionID recordedConnection;

    public ConnectionID getRecordedConnection() { return recordedConnection; }
}

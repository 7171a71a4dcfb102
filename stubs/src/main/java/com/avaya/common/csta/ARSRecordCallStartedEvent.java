// Stand-in for the one-X portal client library: event: recording of a call started.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ARSRecordCallStartedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class ARSRecordCallStartedEvent {
    public ConnectionID recordedConnection;
    public boolean isManuallyRecorded;

    public ConnectionID getRecordedConnection() { return recordedConnection; }
    public boolean isIsManuallyRecorded() { return isManuallyRecorded; }
}

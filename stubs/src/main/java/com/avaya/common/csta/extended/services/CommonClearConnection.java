// Stand-in for the one-X portal client library: request dropping a call or a participant of a conference.
package com.avaya.common.csta.extended.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CommonClearConnection")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommonClearConnection {
    public String callId;
    public String participantId;

    public CommonClearConnection() {
    }

    public CommonClearConnection(String callId) {
        this.callId = callId;
    }

    public CommonClearConnection(String callId, String participantId) {
        this.callId = callId;
        this.participantId = participantId;
    }
}

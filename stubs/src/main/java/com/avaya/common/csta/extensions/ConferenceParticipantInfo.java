// Stand-in for the one-X portal client library: one participant of a conference.
package com.avaya.common.csta.extensions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConferenceParticipantInfo {
    public String participantId;
    public String participantFullName;
    public String participantName;
    public String participantNumber;
    public boolean isExternal;
}

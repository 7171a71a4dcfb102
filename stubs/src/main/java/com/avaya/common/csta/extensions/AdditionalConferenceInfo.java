// Stand-in for the one-X portal client library: private data of a conference event: the participants.
package com.avaya.common.csta.extensions;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AdditionalConferenceInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class AdditionalConferenceInfo {
    public Set<ConferenceParticipantInfo> participants = new HashSet<ConferenceParticipantInfo>();
}

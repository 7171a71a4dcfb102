// Stand-in for the one-X portal client library: event: the active speaker of a conference changed.
package com.avaya.common.wstransfer.extensions.conferencing;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConferenceActiveSpeakerEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConferenceActiveSpeakerEvent {
    public String conferenceId;
    public String activeSpeakerParticipantId;

    public String getConferenceId() { return conferenceId; }
    public String getActiveSpeakerParticipantId() { return activeSpeakerParticipantId; }
}

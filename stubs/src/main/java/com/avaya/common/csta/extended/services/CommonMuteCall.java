// Stand-in for the one-X portal client library: request muting a participant of a conference.
package com.avaya.common.csta.extended.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CommonMuteCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommonMuteCall {
    public String conferenceCallId;
    public String participantId;
    public boolean mute;
    public String correlator;

    public CommonMuteCall() {
    }

    public CommonMuteCall(String conferenceCallId, String participantId, boolean mute, String correlator) {
        this.conferenceCallId = conferenceCallId;
        this.participantId = participantId;
        this.mute = mute;
        this.correlator = correlator;
    }
}

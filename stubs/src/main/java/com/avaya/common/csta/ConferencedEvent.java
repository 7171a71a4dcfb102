// Stand-in for the one-X portal client library: event: a conference was added or changed.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConferencedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConferencedEvent {
    public CorrelatorData correlatorData;
    public UserData userData;
    public ConnectionList conferenceConnections;
    public CSTACommonArguments extensions;

    public CorrelatorData getCorrelatorData() { return correlatorData; }
    public UserData getUserData() { return userData; }
    public ConnectionList getConferenceConnections() { return conferenceConnections; }
    public CSTACommonArguments getExtensions() { return extensions; }
}

// Stand-in for the one-X portal client library: event: a held call was taken back.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RetrievedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class RetrievedEvent {
    public ConnectionID retrievedConnection;

    public ConnectionID getRetrievedConnection() { return retrievedConnection; }
}

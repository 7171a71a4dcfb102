// Stand-in for the one-X portal client library: event: a call was put on hold.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "HeldEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class HeldEvent {
    public ConnectionID heldConnection;

    public ConnectionID getHeldConnection() { return heldConnection; }
}

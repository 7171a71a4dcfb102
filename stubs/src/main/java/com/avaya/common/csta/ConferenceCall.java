// Stand-in for the one-X portal client library: request joining a held and an active call.
package com.avaya.common.csta;

import com.avaya.common.csta.extended.ConnectionID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConferenceCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConferenceCall {
    public ConnectionID activeCall;
    public ConnectionID heldCall;

    public void setActiveCall(ConnectionID activeCall) { this.activeCall = activeCall; }
    public void setHeldCall(ConnectionID heldCall) { this.heldCall = heldCall; }
}

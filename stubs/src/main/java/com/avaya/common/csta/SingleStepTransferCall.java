// Stand-in for the one-X portal client library: request transferring a call to a number.
package com.avaya.common.csta;

import com.avaya.common.csta.extended.ConnectionID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SingleStepTransferCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class SingleStepTransferCall {
    public ConnectionID activeCall;
    public DeviceID transferredTo;

    public void setActiveCall(ConnectionID activeCall) { this.activeCall = activeCall; }
    public void setTransferredTo(DeviceID transferredTo) { this.transferredTo = transferredTo; }
}

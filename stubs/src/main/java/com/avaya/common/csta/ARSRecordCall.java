// Stand-in for the one-X portal client library: request starting the recording of a call.
package com.avaya.common.csta;

import com.avaya.common.csta.extended.ConnectionID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ARSRecordCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class ARSRecordCall {
    public ConnectionID connection;
    public DeviceID requestingDevice;

    public void setConnection(ConnectionID connection) { this.connection = connection; }
    public void setRequestingDevice(DeviceID requestingDevice) { this.requestingDevice = requestingDevice; }
}

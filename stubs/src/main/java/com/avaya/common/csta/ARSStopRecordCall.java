// Stand-in for the one-X portal client library: request stopping the recording of a call.
package com.avaya.common.csta;

import com.avaya.common.csta.extended.ConnectionID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ARSStopRecordCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class ARSStopRecordCall {
    public ConnectionID connection;

    public void setConnection(ConnectionID connection) { this.connection = connection; }
}

// Stand-in for the one-X portal client library: a connection (call) named by its call id in requests.
package com.avaya.common.csta.extended;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extendedConnectionID")
public class ConnectionID extends com.avaya.common.csta.ConnectionID {
    public ConnectionID() {
    }

    public ConnectionID(String callId) {
        callID = callId;
    }
}

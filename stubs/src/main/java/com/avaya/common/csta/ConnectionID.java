// Stand-in for the one-X portal client library: a connection (call) as events report it.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionID {
    public String callID;

    public String getCallID() { return callID; }
}

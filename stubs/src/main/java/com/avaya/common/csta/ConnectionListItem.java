// Stand-in for the one-X portal client library: one connection of a conference.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionListItem {
    public ConnectionID newConnection;
    public ConnectionInformation resultingConnectionInfo;

    public ConnectionID getNewConnection() { return newConnection; }
    public ConnectionInformation getResultingConnectionInfo() { return resultingConnectionInfo; }
}

// Stand-in for the one-X portal client library: event: a connection was dropped.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConnectionClearedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionClearedEvent {
    public ConnectionID droppedConnection;
    public CSTACommonArguments extensions;

    public ConnectionID getDroppedConnection() { return droppedConnection; }
    public CSTACommonArguments getExtensions() { return extensions; }
}

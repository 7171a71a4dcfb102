// Stand-in for the one-X portal client library: event: information about a call in progress.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CallInformationEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class CallInformationEvent {
    public ConnectionID connection;
    public CSTACommonArguments extensions;

    public ConnectionID getConnection() { return connection; }
    public CSTACommonArguments getExtensions() { return extensions; }
}

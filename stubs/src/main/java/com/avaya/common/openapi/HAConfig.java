// Stand-in for the one-X portal client library: addresses of the primary and secondary server.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class HAConfig {
    public String primaryServer;
    public String secondaryServer;

    public String getPrimaryServer() { return primaryServer; }
    public String getSecondaryServer() { return secondaryServer; }
}

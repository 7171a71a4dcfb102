// Stand-in for the one-X portal client library: event: the server addresses changed.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "HAConfigurationChangeEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class HAConfigurationChangeEvent {
    public HAConfig haConfiguration;

    public HAConfig getHaConfiguration() { return haConfiguration; }
}

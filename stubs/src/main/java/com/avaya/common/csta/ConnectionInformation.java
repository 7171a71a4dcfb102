// Stand-in for the one-X portal client library: media information of a connection.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionInformation {
    public FlowDirectionEnum flowDirection;

    public FlowDirectionEnum getFlowDirection() { return flowDirection; }
}

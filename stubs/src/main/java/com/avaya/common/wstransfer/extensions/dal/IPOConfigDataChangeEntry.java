// Stand-in for the one-X portal client library: one changed setting of a user.
package com.avaya.common.wstransfer.extensions.dal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class IPOConfigDataChangeEntry {
    public DataChangeType dataChangeType;
    public IPOConfigurationDataType ipoConfigurationDataType;
    public String value;

    public DataChangeType getDataChangeType() { return dataChangeType; }
    public IPOConfigurationDataType getIPOConfigurationDataType() { return ipoConfigurationDataType; }
    public String getValue() { return value; }
}

// Stand-in for the one-X portal client library: event: settings of a user changed.
package com.avaya.common.wstransfer.extensions.dal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "IPOConfigDataChangedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class IPOConfigDataChangedEvent {
    public String userName;
    public List<IPOConfigDataChangeEntry> dataChangeEntries = new ArrayList<IPOConfigDataChangeEntry>();

    public String getUserName() { return userName; }
    public List<IPOConfigDataChangeEntry> getDataChangeEntries() { return dataChangeEntries; }
}

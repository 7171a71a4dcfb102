// Stand-in for the one-X portal client library: the connections of a conference.
package com.avaya.common.csta;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionList {
    public List<ConnectionListItem> connectionListItem = new ArrayList<ConnectionListItem>();

    public List<ConnectionListItem> getConnectionListItem() { return connectionListItem; }
}

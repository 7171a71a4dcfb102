// Stand-in for the one-X portal client library: a group a directory contact belongs to.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DirectoryContactGroup {
    public long groupID;

    public long getGroupID() { return groupID; }
    public void setGroupID(long groupID) { this.groupID = groupID; }
}

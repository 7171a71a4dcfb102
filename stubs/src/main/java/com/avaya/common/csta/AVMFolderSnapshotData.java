// Stand-in for the one-X portal client library: one item of a snapshot event's folder list.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class AVMFolderSnapshotData {
    public String folderName;

    public String getFolderName() { return folderName; }
}

// Stand-in for the one-X portal client library: event: the folders of a voice mailbox.
package com.avaya.common.csta;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMFolderSnapshotEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMFolderSnapshotEvent {
    public List<AVMFolderSnapshotData> folderList = new ArrayList<AVMFolderSnapshotData>();

    public List<AVMFolderSnapshotData> getFolderList() { return folderList; }
}

// Stand-in for the one-X portal client library: event: the messages of a voice mailbox.
package com.avaya.common.csta;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMSnapshotEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMSnapshotEvent {
    public List<AVMSnapshotData> snapshotDataList = new ArrayList<AVMSnapshotData>();

    public List<AVMSnapshotData> getSnapshotDataList() { return snapshotDataList; }
}

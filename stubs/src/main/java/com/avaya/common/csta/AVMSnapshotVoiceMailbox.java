// Stand-in for the one-X portal client library: request for the messages of a voice mailbox.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMSnapshotVoiceMailbox")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMSnapshotVoiceMailbox {
    public DeviceID device;

    public void setDevice(DeviceID device) { this.device = device; }
}

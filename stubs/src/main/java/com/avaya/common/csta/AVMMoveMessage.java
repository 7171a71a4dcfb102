// Stand-in for the one-X portal client library: request moving a voicemail message to another folder.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMMoveMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMMoveMessage {
    public DeviceID device;
    public long message;
    public String folderName;

    public void setDevice(DeviceID device) { this.device = device; }
    public void setMessage(long message) { this.message = message; }
    public void setFolderName(String folderName) { this.folderName = folderName; }
}

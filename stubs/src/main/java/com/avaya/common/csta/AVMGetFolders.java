// Stand-in for the one-X portal client library: request for the folders of a voice mailbox.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMGetFolders")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMGetFolders {
    public String locale;
    public DeviceID device;

    public void setLocale(String locale) { this.locale = locale; }
    public void setDevice(DeviceID device) { this.device = device; }
}

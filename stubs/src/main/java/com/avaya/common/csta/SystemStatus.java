// Stand-in for the one-X portal client library: event: the status of a switch (register id = its address).
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SystemStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemStatus {
    public String sysStatRegisterID;
    public SystemStatusValue systemStatus;

    public String getSysStatRegisterID() { return sysStatRegisterID; }
    public SystemStatusValue getSystemStatus() { return systemStatus; }
}

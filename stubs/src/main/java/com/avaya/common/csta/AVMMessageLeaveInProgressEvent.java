// Stand-in for the one-X portal client library: event: a caller started or finished leaving a message.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AVMMessageLeaveInProgressEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class AVMMessageLeaveInProgressEvent {
    public DeviceID targetDevice;
    public String monitorCrossRefID;
    public boolean messageLeaveInProgress;
    public String callerName;
    public DeviceID callingDevice;
    public boolean external;

    public DeviceID getTargetDevice() { return targetDevice; }
    public String getMonitorCrossRefID() { return monitorCrossRefID; }
    public boolean isMessageLeaveInProgress() { return messageLeaveInProgress; }
    public String getCallerName() { return callerName; }
    public DeviceID getCallingDevice() { return callingDevice; }
    public boolean isExternal() { return external; }
}

// Stand-in for the one-X portal client library: one item of a snapshot event's message list.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
public class AVMSnapshotData {
    public long messageId;
    public String folderName;
    public VoicemailStates state;
    public String callingNumber;
    public String callerName;
    public boolean external;
    public XMLGregorianCalendar timestamp;
    public int duration;

    public long getMessageId() { return messageId; }
    public String getFolderName() { return folderName; }
    public VoicemailStates getState() { return state; }
    public String getCallingNumber() { return callingNumber; }
    public String getCallerName() { return callerName; }
    public boolean isExternal() { return external; }
    public XMLGregorianCalendar getTimestamp() { return timestamp; }
    public int getDuration() { return duration; }
}

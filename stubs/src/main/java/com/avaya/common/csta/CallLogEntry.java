// Stand-in for the one-X portal client library: one entry of a user's call log.
package com.avaya.common.csta;

import com.avaya.common.csta.extensions.AnonymousEndPointType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
public class CallLogEntry {
    public long id;
    public XMLGregorianCalendar callTimestamp;
    public int numberOfCalls;
    public CallType callType;
    public String dialbackNumber;
    public boolean external;
    public AnonymousEndPointType otherEndAnonymousType;
    public String callingPartyName;
    public int duration;

    public long getId() { return id; }
    public XMLGregorianCalendar getCallTimestamp() { return callTimestamp; }
    public int getNumberOfCalls() { return numberOfCalls; }
    public CallType getCallType() { return callType; }
    public String getDialbackNumber() { return dialbackNumber; }
    public boolean isExternal() { return external; }
    public AnonymousEndPointType getOtherEndAnonymousType() { return otherEndAnonymousType; }
    public String getCallingPartyName() { return callingPartyName; }
    public int getDuration() { return duration; }
}

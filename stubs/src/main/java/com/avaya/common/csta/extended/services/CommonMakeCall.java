// Stand-in for the one-X portal client library: request making a call from a user's phone.
package com.avaya.common.csta.extended.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CommonMakeCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommonMakeCall {
    public String callingDevice;
    public String switchingSubDomain;
    public String calledNumber;
    public String correlator;
    public String accountCode;
    public String extraInfo;    // the bot always sends ""
    public String subject;
    public long extraValue;     // the bot always sends -1

    public CommonMakeCall() {
    }

    public CommonMakeCall(String callingDevice, String switchingSubDomain, String calledNumber,
            String correlator, String accountCode, String extraInfo, String subject, long extraValue) {
        this.callingDevice = callingDevice;
        this.switchingSubDomain = switchingSubDomain;
        this.calledNumber = calledNumber;
        this.correlator = correlator;
        this.accountCode = accountCode;
        this.extraInfo = extraInfo;
        this.subject = subject;
        this.extraValue = extraValue;
    }
}

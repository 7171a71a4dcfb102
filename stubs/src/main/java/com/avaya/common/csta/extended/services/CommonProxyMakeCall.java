// Stand-in for the one-X portal client library: request for a call made on behalf of an agent.
package com.avaya.common.csta.extended.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CommonProxyMakeCall")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommonProxyMakeCall {
    public String agentDevice;
    public String switchingSubDomain;
    public String callingNumber;
    public String calledNumber;
    public String correlator;
    public String accountCode;
    public String extraInfo;    // the bot always sends ""
    public String subject;
    public boolean conference;
    public boolean callingMyself;

    public CommonProxyMakeCall() {
    }

    public CommonProxyMakeCall(String agentDevice, String switchingSubDomain, String callingNumber,
            String calledNumber, String correlator, String accountCode, String extraInfo, String subject,
            boolean conference, boolean callingMyself) {
        this.agentDevice = agentDevice;
        this.switchingSubDomain = switchingSubDomain;
        this.callingNumber = callingNumber;
        this.calledNumber = calledNumber;
        this.correlator = correlator;
        this.accountCode = accountCode;
        this.extraInfo = extraInfo;
        this.subject = subject;
        this.conference = conference;
        this.callingMyself = callingMyself;
    }
}

// Stand-in for the one-X portal client library: private data of a call event: the parties.
package com.avaya.common.csta.extensions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AdditionalCallInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class AdditionalCallInfo {
    public String associatedCallingDevice;
    public String associatedCalledDevice;
    public PartyInfo callingPartyInfo;
    public PartyInfo calledPartyInfo;
}

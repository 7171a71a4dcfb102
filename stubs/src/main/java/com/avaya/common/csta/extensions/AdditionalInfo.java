// Stand-in for the one-X portal client library: one item of the private data list: a payload (any) or a flag.
package com.avaya.common.csta.extensions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AdditionalInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class AdditionalInfo {
    // AdditionalCallInfo or AdditionalConferenceInfo
    @XmlAnyElement(lax = true)
    public Object any;
    public boolean booleanFlag;
}

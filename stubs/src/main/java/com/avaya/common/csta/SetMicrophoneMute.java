// Stand-in for the one-X portal client library: request muting a call (call id in the private data string).
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SetMicrophoneMute")
@XmlAccessorType(XmlAccessType.FIELD)
public class SetMicrophoneMute {
    public boolean microphoneMuteOn;
    public CSTACommonArguments extensions;

    public void setMicrophoneMuteOn(boolean microphoneMuteOn) { this.microphoneMuteOn = microphoneMuteOn; }
    public void setExtensions(CSTACommonArguments extensions) { this.extensions = extensions; }
}

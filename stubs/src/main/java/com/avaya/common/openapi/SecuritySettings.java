// Stand-in for the one-X portal client library: security settings of a user.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SecuritySettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class SecuritySettings {
    public IpoUserSettings ipoUser;

    public IpoUserSettings getIpoUser() { return ipoUser; }
}

// Stand-in for the one-X portal client library: request opening a session.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UserLoginRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserLoginRequest {
    public String applicationName;
    public String userName;
    public String userPassword;

    public void setApplicationName(String applicationName) { this.applicationName = applicationName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setUserPassword(String userPassword) { this.userPassword = userPassword; }
}

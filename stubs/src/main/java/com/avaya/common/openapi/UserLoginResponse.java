// Stand-in for the one-X portal client library: answer to a session request.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UserLoginResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserLoginResponse {
    public String clientSessionID;

    public String getClientSessionID() { return clientSessionID; }
}

// Stand-in for the one-X portal client library: answer to a password check (return code 1 = checked).
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UserPasswordAuthenticateResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserPasswordAuthenticateResponse {
    public int authReturnCode;
    public AuthenticationInfo authenticationInfo;

    public int getAuthReturnCode() { return authReturnCode; }
    public AuthenticationInfo getAuthenticationInfo() { return authenticationInfo; }
}

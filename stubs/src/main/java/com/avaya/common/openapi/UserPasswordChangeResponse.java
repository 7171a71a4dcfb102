// Stand-in for the one-X portal client library: answer to a password change (status 1 = changed).
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UserPasswordChangeResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserPasswordChangeResponse {
    public int statusCode;
    public UserPasswordChangeInfo userPasswordChangeInfo;

    public int getStatusCode() { return statusCode; }
    public UserPasswordChangeInfo getUserPasswordChangeInfo() { return userPasswordChangeInfo; }
}

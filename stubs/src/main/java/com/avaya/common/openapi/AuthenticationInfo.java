// Stand-in for the one-X portal client library: result of a password check (code).
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class AuthenticationInfo {
    public int code;

    public int getCode() { return code; }
}

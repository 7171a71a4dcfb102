// Stand-in for the one-X portal client library: why a password change failed (code).
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class UserPasswordChangeInfo {
    public int code;

    public int getCode() { return code; }
}

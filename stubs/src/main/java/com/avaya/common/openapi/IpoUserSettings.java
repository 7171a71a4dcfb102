// Stand-in for the one-X portal client library: password rules for users.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class IpoUserSettings {
    public int maxPasswordLength;
    public int minPasswordLength;
    public int minPasswordComplexity;

    public int getMaxPasswordLength() { return maxPasswordLength; }
    public int getMinPasswordLength() { return minPasswordLength; }
    public int getMinPasswordComplexity() { return minPasswordComplexity; }
}

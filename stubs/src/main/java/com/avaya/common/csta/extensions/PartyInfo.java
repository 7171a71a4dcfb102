// Stand-in for the one-X portal client library: number and name of one party of a call.
package com.avaya.common.csta.extensions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PartyInfo {
    public String number;
    public String callerName;
}

// Stand-in for the one-X portal client library: correlator data of a call.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CorrelatorData {
    public byte[] string;

    public byte[] getString() { return string; }
}

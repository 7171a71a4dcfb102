// Stand-in for the one-X portal client library: private data of a CSTA message (a string, a list of payloads).
package com.avaya.common.csta;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class CSTAPrivateData {
    public byte[] string;
    public Private privateContent;

    public byte[] getString() { return string; }
    public void setString(byte[] string) { this.string = string; }
    public Private getPrivate() { return privateContent; }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Private {
        // extension payloads, e.g. csta.extensions.AdditionalInfo
        @XmlAnyElement(lax = true)
        public List<Object> any = new ArrayList<Object>();

        public List<Object> getAny() { return any; }
    }
}

// Stand-in for the one-X portal client library: extensions (private data) of a CSTA message.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CSTACommonArguments {
    public CSTAPrivateData privateData;

    public CSTAPrivateData getPrivateData() { return privateData; }
    public void setPrivateData(CSTAPrivateData privateData) { this.privateData = privateData; }
}

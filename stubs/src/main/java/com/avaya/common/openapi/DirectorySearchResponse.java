// Stand-in for the one-X portal client library: a directory (system or personal).
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DirectorySearchResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class DirectorySearchResponse {
    public DirectoryContactList list;

    public DirectoryContactList getList() { return list; }
}

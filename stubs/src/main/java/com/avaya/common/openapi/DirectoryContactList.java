// Stand-in for the one-X portal client library: the contacts of a directory answer.
package com.avaya.common.openapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DirectoryContactList {
    public List<DirectoryContact> contact = new ArrayList<DirectoryContact>();

    public List<DirectoryContact> getContact() { return contact; }
}

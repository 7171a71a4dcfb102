// Stand-in for the one-X portal client library: request adding or changing a personal directory contact.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PersonalDirectoryContact")
@XmlAccessorType(XmlAccessType.FIELD)
public class PersonalDirectoryContact {
    public DirectoryContact contact;

    public void setContact(DirectoryContact contact) { this.contact = contact; }
}

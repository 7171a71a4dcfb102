// Stand-in for the one-X portal client library: event: the system directory or a user's personal directory changed.
package com.avaya.common.openapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DirectoryEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class DirectoryEvent {
    public ContactType dirTypeChanged;
    public String forUser;

    public ContactType getDirTypeChanged() { return dirTypeChanged; }
    public String getForUser() { return forUser; }
}

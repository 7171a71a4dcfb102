// Stand-in for the one-X portal client library: a list of Event objects (what the portal posts).
package com.avaya.common.openapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Events")
@XmlAccessorType(XmlAccessType.FIELD)
public class Events {
    @XmlAnyElement(lax = true)
    public List<Object> any = new ArrayList<Object>();

    public List<Object> getAny() { return any; }
}

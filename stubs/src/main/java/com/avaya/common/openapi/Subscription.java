// Stand-in for the one-X portal client library: request subscribing to event groups.
package com.avaya.common.openapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Subscription")
@XmlAccessorType(XmlAccessType.FIELD)
public class Subscription {
    public HttpMethod httpMethod;
    public String callBackUrl;
    public List<EventType> eventTypes = new ArrayList<EventType>();

    public void setHttpMethod(HttpMethod httpMethod) { this.httpMethod = httpMethod; }
    public void setCallBackUrl(String callBackUrl) { this.callBackUrl = callBackUrl; }
    public List<EventType> getEventTypes() { return eventTypes; }
}

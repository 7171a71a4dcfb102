// Stand-in for the one-X portal client library: event: a call was answered.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "EstablishedEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class EstablishedEvent {
    public ConnectionID establishedConnection;
    public ExtendedDeviceID callingDevice;
    public ExtendedDeviceID calledDevice;
    public ExtendedDeviceID associatedCallingDevice;
    public ExtendedDeviceID associatedCalledDevice;
    public String subjectOfCall;
    public CSTACommonArguments extensions;

    public ConnectionID getEstablishedConnection() { return establishedConnection; }
    public void setEstablishedConnection(ConnectionID connection) { establishedConnection = connection; }
    public ExtendedDeviceID getCallingDevice() { return callingDevice; }
    public ExtendedDeviceID getCalledDevice() { return calledDevice; }
    public ExtendedDeviceID getAssociatedCallingDevice() { return associatedCallingDevice; }
    public ExtendedDeviceID getAssociatedCalledDevice() { return associatedCalledDevice; }
    public String getSubjectOfCall() { return subjectOfCall; }
    public CSTACommonArguments getExtensions() { return extensions; }
    public void setExtensions(CSTACommonArguments extensions) { this.extensions = extensions; }
}

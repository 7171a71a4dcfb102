// Stand-in for the one-X portal client library: a CSTA device identifier.
package com.avaya.common.csta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceID {
    public String value;
    public TypeOfNumberEnum typeOfNumber;
    public byte[] switchingSubDomainInformationElements;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setTypeOfNumber(TypeOfNumberEnum typeOfNumber) { this.typeOfNumber = typeOfNumber; }
    public void setSwitchingSubDomainInformationElements(byte[] elements) {
        switchingSubDomainInformationElements = elements;
    }
}

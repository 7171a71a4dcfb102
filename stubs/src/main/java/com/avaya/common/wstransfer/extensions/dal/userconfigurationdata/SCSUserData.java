// Stand-in for the one-X portal client library: a user's cell and home numbers.
package com.avaya.common.wstransfer.extensions.dal.userconfigurationdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SCSUserData")
@XmlAccessorType(XmlAccessType.FIELD)
public class SCSUserData {
    public String cellPhoneNumber;
    public String homePhoneNumber;

    public void setCellPhoneNumber(String cellPhoneNumber) { this.cellPhoneNumber = cellPhoneNumber; }
    public void setHomePhoneNumber(String homePhoneNumber) { this.homePhoneNumber = homePhoneNumber; }
}

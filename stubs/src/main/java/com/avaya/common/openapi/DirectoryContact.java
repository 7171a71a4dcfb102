// Stand-in for the one-X portal client library: one contact of a directory.
package com.avaya.common.openapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DirectoryContact {
    public ContactType contactType;
    public int id;
    public int personalId;
    public String firstName;
    public String lastName = "";
    public String primaryPhone;
    public String workPhone;
    public String homePhone;
    public String otherPhone;
    public String mobilePhone;
    public String primaryEmail;
    public String workEmail;
    public String personalEmail;
    public String otherEmail;
    public String webConfUrl;
    public String sysJID;
    public String gmailXMPPId;
    public String data;
    public List<DirectoryContactGroup> groups = new ArrayList<DirectoryContactGroup>();
    public List<String> xmppIds = new ArrayList<String>();

    public void setContactType(ContactType contactType) { this.contactType = contactType; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPersonalId() { return personalId; }
    public void setPersonalId(int personalId) { this.personalId = personalId; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public String getPrimaryPhone() { return primaryPhone; }
    public void setPrimaryPhone(String primaryPhone) { this.primaryPhone = primaryPhone; }
    public String getWorkPhone() { return workPhone; }
    public void setWorkPhone(String workPhone) { this.workPhone = workPhone; }
    public String getHomePhone() { return homePhone; }
    public void setHomePhone(String homePhone) { this.homePhone = homePhone; }
    public String getOtherPhone() { return otherPhone; }
    public void setOtherPhone(String otherPhone) { this.otherPhone = otherPhone; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getPrimaryEmail() { return primaryEmail; }
    public void setPrimaryEmail(String primaryEmail) { this.primaryEmail = primaryEmail; }
    public String getWorkEmail() { return workEmail; }
    public void setWorkEmail(String workEmail) { this.workEmail = workEmail; }
    public String getPersonalEmail() { return personalEmail; }
    public void setPersonalEmail(String personalEmail) { this.personalEmail = personalEmail; }
    public String getOtherEmail() { return otherEmail; }
    public void setOtherEmail(String otherEmail) { this.otherEmail = otherEmail; }
    public String getWebConfUrl() { return webConfUrl; }
    public String getSysJID() { return sysJID; }
    public void setSysJID(String sysJID) { this.sysJID = sysJID; }
    public String getGmailXMPPId() { return gmailXMPPId; }
    public void setGmailXMPPId(String gmailXMPPId) { this.gmailXMPPId = gmailXMPPId; }
    public void setData(String data) { this.data = data; }
    public List<DirectoryContactGroup> getGroups() { return groups; }
    public List<String> getXmppIds() { return xmppIds; }
}

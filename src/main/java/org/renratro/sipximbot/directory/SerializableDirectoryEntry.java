package org.renratro.sipximbot.directory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * One entry of the system directory as kept in a persisted DirectorySnapshot.
 * Two entries are equal when every field is equal, so a snapshot comparison
 * reports an entry whose contents changed.
 */
public class SerializableDirectoryEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private long m_id;
    private long m_personalId;
    private String m_fullName;
    private String m_firstName;
    private String m_lastName;
    private String m_primaryPhone;
    private String m_workPhone;
    private String m_homePhone;
    private String m_otherPhone;
    private String m_mobilePhone;
    private String m_primaryEmail;
    private String m_workEmail;
    private String m_personalEmail;
    private String m_otherEmail;
    private String m_webConfUrl;
    private String m_groupIds;
    private String m_xmppIds;

    public long getId() {
        return m_id;
    }

    public void setId(long value) {
        m_id = value;
    }

    public long getPersonalId() {
        return m_personalId;
    }

    public void setPersonalId(long value) {
        m_personalId = value;
    }

    public String getFullName() {
        return m_fullName;
    }

    public void setFullName(String value) {
        m_fullName = value;
    }

    public String getFirstName() {
        return m_firstName;
    }

    public void setFirstName(String value) {
        m_firstName = value;
    }

    public String getLastName() {
        return m_lastName;
    }

    public void setLastName(String value) {
        m_lastName = value;
    }

    public String getPrimaryPhone() {
        return m_primaryPhone;
    }

    public void setPrimaryPhone(String value) {
        m_primaryPhone = value;
    }

    public String getWorkPhone() {
        return m_workPhone;
    }

    public void setWorkPhone(String value) {
        m_workPhone = value;
    }

    public String getHomePhone() {
        return m_homePhone;
    }

    public void setHomePhone(String value) {
        m_homePhone = value;
    }

    public String getOtherPhone() {
        return m_otherPhone;
    }

    public void setOtherPhone(String value) {
        m_otherPhone = value;
    }

    public String getMobilePhone() {
        return m_mobilePhone;
    }

    public void setMobilePhone(String value) {
        m_mobilePhone = value;
    }

    public String getPrimaryEmail() {
        return m_primaryEmail;
    }

    public void setPrimaryEmail(String value) {
        m_primaryEmail = value;
    }

    public String getWorkEmail() {
        return m_workEmail;
    }

    public void setWorkEmail(String value) {
        m_workEmail = value;
    }

    public String getPersonalEmail() {
        return m_personalEmail;
    }

    public void setPersonalEmail(String value) {
        m_personalEmail = value;
    }

    public String getOtherEmail() {
        return m_otherEmail;
    }

    public void setOtherEmail(String value) {
        m_otherEmail = value;
    }

    public String getWebConfUrl() {
        return m_webConfUrl;
    }

    public void setWebConfUrl(String value) {
        m_webConfUrl = value;
    }

    public String getGroupIds() {
        return m_groupIds;
    }

    public void setGroupIds(String value) {
        m_groupIds = value;
    }

    public String getXmppIds() {
        return m_xmppIds;
    }

    public void setXmppIds(String value) {
        m_xmppIds = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SerializableDirectoryEntry)) {
            return false;
        }
        SerializableDirectoryEntry other = (SerializableDirectoryEntry) obj;
        return fields().equals(other.fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }

    private List<Object> fields() {
        return Arrays.<Object>asList(m_id, m_personalId, m_fullName, m_firstName, m_lastName,
                m_primaryPhone, m_workPhone, m_homePhone, m_otherPhone, m_mobilePhone,
                m_primaryEmail, m_workEmail, m_personalEmail, m_otherEmail, m_webConfUrl,
                m_groupIds, m_xmppIds);
    }
}

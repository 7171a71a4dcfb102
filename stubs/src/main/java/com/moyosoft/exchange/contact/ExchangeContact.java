// Stand-in for the Exchange client library (com.moyosoft.exchange): a contact, read from one
// <item id>.properties file (UTF-8) of a mailbox folder. Keys: firstName, lastName, fullName,
// emailAddress1, imAddress1, businessPhone, mobilePhone, homePhone; a missing key reads as null.
package com.moyosoft.exchange.contact;

import java.util.Properties;

import com.moyosoft.exchange.folder.ExchangeFolder;
import com.moyosoft.exchange.item.ExchangeItem;

public class ExchangeContact extends ExchangeItem
{
    private Properties m_fields;

    public ExchangeContact(String itemId, ExchangeFolder parentFolder, Properties fields)
    {
        super(itemId, parentFolder);
        m_fields = fields;
    }

    public String getFirstName()
    {
        return m_fields.getProperty("firstName");
    }

    public String getLastName()
    {
        return m_fields.getProperty("lastName");
    }

    public String getFullName()
    {
        return m_fields.getProperty("fullName");
    }

    public String getEmailAddress1()
    {
        return m_fields.getProperty("emailAddress1");
    }

    public String getImAddress1()
    {
        return m_fields.getProperty("imAddress1");
    }

    public String getPhoneNumberBusinessPhone()
    {
        return m_fields.getProperty("businessPhone");
    }

    public String getPhoneNumberMobilePhone()
    {
        return m_fields.getProperty("mobilePhone");
    }

    public String getPhoneNumberHomePhone()
    {
        return m_fields.getProperty("homePhone");
    }
}

/*
 * Holds the Exchange service account, the Exchange host and the proxy settings as plain get/set
 * pairs; each setter stores its argument as given, so passing null replaces the empty default and
 * the getter then returns null.
 */
package org.renratro.commons.xmppaccountsparser;

/**
 * Settings of sipxopenfire.xml, filled by Digester. Unset strings are empty and an unset proxy
 * port is -1.
 */
public class SipXOpenfireConfig
{
    private String m_exchangeServiceAcctName = "";
    /**
     * Held in memory exactly as passed to the setter.
     */
    private String m_exchangeServiceAcctPwd = "";
    private String m_exchangeHost = "";
    private String m_exchangeProxyHost = "";
    /**
     * -1 lies outside the TCP port range 0 to 65535, so it marks that no proxy port was
     * configured.
     */
    private int m_exchangeProxyPort = -1;

    public String getExchangeServiceAcctName()
    {
        return m_exchangeServiceAcctName;
    }

    public void setExchangeServiceAcctName(String exchangeServiceAcctName)
    {
        m_exchangeServiceAcctName = exchangeServiceAcctName;
    }

    public String getExchangeServiceAcctPwd()
    {
        return m_exchangeServiceAcctPwd;
    }

    public void setExchangeServiceAcctPwd(String exchangeServiceAcctPwd)
    {
        m_exchangeServiceAcctPwd = exchangeServiceAcctPwd;
    }

    public String getExchangeHost()
    {
        return m_exchangeHost;
    }

    public void setExchangeHost(String exchangeHost)
    {
        m_exchangeHost = exchangeHost;
    }

    public String getExchangeProxyHost()
    {
        return m_exchangeProxyHost;
    }

    public void setExchangeProxyHost(String exchangeProxyHost)
    {
        m_exchangeProxyHost = exchangeProxyHost;
    }

    public int getExchangeProxyPort()
    {
        return m_exchangeProxyPort;
    }

    /**
     * No range check: any int, -1 included, is stored.
     */
    public void setExchangeProxyPort(int exchangeProxyPort)
    {
        m_exchangeProxyPort = exchangeProxyPort;
    }
}

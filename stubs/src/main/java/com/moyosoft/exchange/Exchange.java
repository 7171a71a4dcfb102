// Stand-in for the Exchange client library (com.moyosoft.exchange): a connection to an Exchange
// server. The "host" is a folder on disk holding one folder per mailbox, named by the mailbox's
// primary SMTP address (matched ignoring case), with one <item id>.properties file per contact
// (see ExchangeContact). Account, password, domain and the proxy settings are accepted but not
// checked: a folder has no logins and needs no proxy.
package com.moyosoft.exchange;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.moyosoft.exchange.folder.ExchangeFolder;

public class Exchange
{
    public static class Settings
    {
        public static int ProxyPort;
        public static String ProxyHostname;
        public static boolean UseNTLMAuthentication;
    }

    private File m_host;
    private String m_impersonatedAddress = null;
    private List<ExchangeFolder> m_watchedFolders = new CopyOnWriteArrayList<ExchangeFolder>();
    private Thread m_puller = null;

    public Exchange(String host, String userName, String password) throws ExchangeServiceException
    {
        this(host, userName, password, null);
    }

    public Exchange(String host, String userName, String password, String domain) throws ExchangeServiceException
    {
        m_host = new File(host);
        if (!m_host.isDirectory())
            throw new ExchangeServiceException("No Exchange server at " + host);
    }

    public void setImpersonationUsingPrimarySmtpAddress(String smtpAddress)
    {
        m_impersonatedAddress = smtpAddress;
    }

    public ExchangeFolder getContactsFolder() throws ExchangeServiceException
    {
        return new ExchangeFolder(this, getMailbox());
    }

    public ExchangeFolder getDeletedItemsFolder() throws ExchangeServiceException
    {
        return new ExchangeFolder(this, new File(getMailbox(), "Deleted Items"));
    }

    private File getMailbox() throws ExchangeServiceException
    {
        File[] mailboxes = m_host.listFiles();
        if (m_impersonatedAddress != null && mailboxes != null)
        {
            for (File mailbox : mailboxes)
            {
                if (mailbox.isDirectory() && mailbox.getName().equalsIgnoreCase(m_impersonatedAddress))
                    return mailbox;
            }
        }
        throw new ExchangeServiceException("No mailbox for " + m_impersonatedAddress + " at " + m_host);
    }

    /**
     * Every period, each folder that has listeners compares its contacts with what it saw last
     * and tells its listeners. Calling this again replaces the earlier period.
     */
    public synchronized void configureNotificationsUsingPull(final int periodInSeconds)
    {
        stopNotifications();
        m_puller = new Thread("Exchange pull " + m_host)
        {
            @Override
            public void run()
            {
                while (!isInterrupted())
                {
                    try
                    {
                        Thread.sleep(periodInSeconds * 1000L);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    for (ExchangeFolder folder : m_watchedFolders)
                    {
                        folder.pullChanges();
                    }
                }
            }
        };
        m_puller.setDaemon(true);
        m_puller.start();
    }

    public synchronized void stopNotifications()
    {
        if (m_puller != null)
        {
            m_puller.interrupt();
            m_puller = null;
        }
    }

    /**
     * The stand-in's own: folders with listeners register here to be pulled.
     */
    public void watch(ExchangeFolder folder)
    {
        m_watchedFolders.add(folder);
    }

    public void unwatch(ExchangeFolder folder)
    {
        m_watchedFolders.remove(folder);
    }
}

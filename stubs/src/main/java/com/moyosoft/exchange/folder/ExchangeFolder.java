// Stand-in for the Exchange client library (com.moyosoft.exchange): a mail folder, here a folder
// on disk whose <item id>.properties files are its contacts. While it has listeners, each pull
// (see Exchange.configureNotificationsUsingPull) compares the files with the previous pull and
// reports added, changed and removed contacts.
package com.moyosoft.exchange.folder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.moyosoft.exchange.Exchange;
import com.moyosoft.exchange.ExchangeServiceException;
import com.moyosoft.exchange.contact.ExchangeContact;
import com.moyosoft.exchange.item.ExchangeItem;
import com.moyosoft.exchange.item.ExchangeItemListener;

public class ExchangeFolder
{
    private static final String SUFFIX = ".properties";
    private static final Logger LOG = Logger.getLogger(ExchangeFolder.class);

    private Exchange m_exchange;
    private File m_directory;
    private List<ExchangeItemListener> m_listeners = new CopyOnWriteArrayList<ExchangeItemListener>();
    /**
     * Contacts (item id to fields) as of the last pull, or of the first listener.
     */
    private Map<String, Properties> m_lastSeen = null;

    public ExchangeFolder(Exchange exchange, File directory)
    {
        m_exchange = exchange;
        m_directory = directory;
    }

    public List<ExchangeItem> getItems() throws ExchangeServiceException
    {
        List<ExchangeItem> items = new ArrayList<ExchangeItem>();
        for (Map.Entry<String, Properties> entry : readContacts().entrySet())
        {
            items.add(new ExchangeContact(entry.getKey(), this, entry.getValue()));
        }
        return items;
    }

    public synchronized void addItemListener(ExchangeItemListener listener) throws ExchangeServiceException
    {
        if (m_listeners.isEmpty())
        {
            m_lastSeen = readContacts();
            m_exchange.watch(this);
        }
        m_listeners.add(listener);
    }

    public synchronized void removeItemListener(ExchangeItemListener listener)
    {
        m_listeners.remove(listener);
        if (m_listeners.isEmpty())
            m_exchange.unwatch(this);
    }

    /**
     * The stand-in's own, called by Exchange on every pull. A folder that can't be read is
     * tried again on the next pull.
     */
    public synchronized void pullChanges()
    {
        Map<String, Properties> current;
        try
        {
            current = readContacts();
        }
        catch (ExchangeServiceException e)
        {
            LOG.warn("Pull failed", e);
            return;
        }
        // Changes show only as the difference between two reads of the folder, so a contact
        // created and removed between pulls is never reported, several edits between pulls give
        // one itemModified, and a renamed file gives itemDeleted for its old id and itemCreated
        // for its new one; itemMoved and itemCopied are never called here, whereas Exchange pull
        // notifications carry moved and copied events of their own.
        for (String itemId : m_lastSeen.keySet())
        {
            if (!current.containsKey(itemId))
            {
                for (ExchangeItemListener listener : m_listeners)
                {
                    try
                    {
                        listener.itemDeleted(itemId);
                    }
                    catch (RuntimeException e)
                    {
                        LOG.warn("Listener failed", e);
                    }
                }
            }
        }
        for (Map.Entry<String, Properties> entry : current.entrySet())
        {
            Properties before = m_lastSeen.get(entry.getKey());
            if (before != null && before.equals(entry.getValue()))
                continue;
            ExchangeContact contact = new ExchangeContact(entry.getKey(), this, entry.getValue());
            for (ExchangeItemListener listener : m_listeners)
            {
                try
                {
                    if (before == null)
                        listener.itemCreated(contact);
                    else
                        listener.itemModified(contact);
                }
                catch (RuntimeException e)
                {
                    LOG.warn("Listener failed", e);
                }
            }
        }
        m_lastSeen = current;
    }

    private Map<String, Properties> readContacts() throws ExchangeServiceException
    {
        File[] files = m_directory.listFiles();
        if (files == null)
            throw new ExchangeServiceException("No folder " + m_directory);
        Map<String, Properties> contacts = new TreeMap<String, Properties>();
        for (File file : files)
        {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(SUFFIX))
                continue;
            Properties fields = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
            {
                fields.load(reader);
            }
            catch (IOException e)
            {
                throw new ExchangeServiceException("Couldn't read " + file, e);
            }
            contacts.put(name.substring(0, name.length() - SUFFIX.length()), fields);
        }
        return contacts;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ExchangeFolder && m_directory.equals(((ExchangeFolder) other).m_directory);
    }

    @Override
    public int hashCode()
    {
        return m_directory.hashCode();
    }
}

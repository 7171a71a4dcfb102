// Stand-in for the Exchange client library (com.moyosoft.exchange): an item of a folder.
package com.moyosoft.exchange.item;

import com.moyosoft.exchange.ExchangeServiceException;
import com.moyosoft.exchange.folder.ExchangeFolder;

public class ExchangeItem
{
    private String m_itemId;
    private ExchangeFolder m_parentFolder;

    public ExchangeItem(String itemId, ExchangeFolder parentFolder)
    {
        m_itemId = itemId;
        m_parentFolder = parentFolder;
    }

    public String getItemId()
    {
        return m_itemId;
    }

    public ExchangeFolder getParentFolder() throws ExchangeServiceException
    {
        return m_parentFolder;
    }
}

// Stand-in for the Exchange client library (com.moyosoft.exchange): receives a folder's changes.
package com.moyosoft.exchange.item;

public interface ExchangeItemListener
{
    void itemCreated(ExchangeItem item);

    void itemDeleted(String itemId);

    void itemModified(ExchangeItem item);

    void itemCopied(ExchangeItem newItem, ExchangeItem sourceItem);

    void itemMoved(ExchangeItem item, String oldItemId);
}

// Stand-in for the one-X portal client library: request deleting call log entries.
package com.avaya.common.csta;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DeleteCallLogEntryList")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeleteCallLogEntryList {
    public List<Long> entryIdList;

    public void setEntryIdList(List<Long> entryIdList) { this.entryIdList = entryIdList; }
}

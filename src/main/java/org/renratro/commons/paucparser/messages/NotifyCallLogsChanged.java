/*
 * Notification message that carries a list of CallRecord entries held in a MultiElement. Callers
 * add entries through addNewCallRecord, which has the MultiElement create each record, and read
 * them back through getCallRecords. notifyHandler dispatches to the handler's call-logs-changed
 * method.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallRecord;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class NotifyCallLogsChanged extends PaucMessage {
    /**
     * The MultiElement is given a CallRecord.CallRecordFactory, the name callRecord, a false flag
     * and this message.
     */
    private MultiElement<CallRecord> mCallRecords = 
        new MultiElement<CallRecord>(new CallRecord.CallRecordFactory(), "callRecord", false, this);
    
    public NotifyCallLogsChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyCallLogsChanged() {
    }
    
    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Notification;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleNotifyCallLogsChangedMessage(this);
    }
    
    /**
     * No list is built here; the result is exactly what getElements returns.
     */
    public List<CallRecord> getCallRecords() {
        return mCallRecords.getElements();
    }
    
    /**
     * The new record is returned so the caller can fill it in; callers never construct a
     * CallRecord for this message themselves.
     */
    public CallRecord addNewCallRecord() {
        return mCallRecords.addNewElement();
    }
}

/*
 * Notification message that carries one CallLogType object, made with a true flag and this
 * message, and is dispatched to the handler's call-logs-cleared method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallLogType;

public class NotifyCallLogsCleared extends PaucMessage {
    /**
     * There is no setter, so the object built here is the only one the message holds.
     */
    private CallLogType mCallLogType = new CallLogType("callLogType", true, this);
    
    public NotifyCallLogsCleared(String messageId) {
        super(messageId);
    }
    
    public NotifyCallLogsCleared() {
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
        handler.handleNotifyCallLogsClearedMessage(this);
    }
    
    /**
     * Callers set the log type on the returned object itself, since the message offers no other
     * way to change it.
     */
    public CallLogType getCallLogType() {
        return mCallLogType;
    }
}

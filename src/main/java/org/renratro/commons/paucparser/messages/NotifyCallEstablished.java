/*
 * Notification message with one Call object that callers fill or read through getCall;
 * notifyHandler routes it to the handler's call-established method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.Call;

public class NotifyCallEstablished extends PaucMessage {
    /**
     * The Call is made during construction with the name call and a true flag, and is never
     * reassigned in this class.
     */
    private Call mCall = new Call("call", true, this);
    
    public NotifyCallEstablished(String messageId) {
        super(messageId);
    }
    
    public NotifyCallEstablished() {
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
        handler.handleNotifyCallEstablishedMessage(this);
    }
    
    /**
     * Returns the same instance on every call, so any two callers share it and see each other's
     * changes.
     */
    public Call getCall() {
        return mCall;
    }
}

/*
 * Notification message that holds one Call object, created with a true flag and this message, and
 * dispatched to the handler's call-disconnected method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.Call;

public class NotifyCallDisconnected extends PaucMessage {
    private Call mCall = new Call("call", true, this);
    
    public NotifyCallDisconnected(String messageId) {
        super(messageId);
    }
    
    public NotifyCallDisconnected() {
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
        handler.handleNotifyCallDisconnectedMessage(this);
    }
    
    /**
     * Returns the field itself rather than a copy, so callers fill or inspect the call in place.
     */
    public Call getCall() {
        return mCall;
    }
}

/*
 * Notification message that holds one call id string, read and written through a
 * PullParsableStringType, and is routed to the handler's recording-stopped method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyCallRecordingStopped extends PaucMessage {
    /**
     * Constructed exactly like the callId holder in NotifyCallRecordingStarted: the same name, a
     * true flag and this message.
     */
    private PullParsableStringType mCallId = 
        new PullParsableStringType("callId", true, this);
    
    public NotifyCallRecordingStopped(String messageId) {
        super(messageId);
    }
    
    public NotifyCallRecordingStopped() {
    }
    
    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Notification;
    }

    /**
     * Calls the recording-stopped handler method, which is what separates this from the started
     * message at dispatch time.
     */
    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleNotifyCallRecordingStoppedMessage(this);
    }
    
    public String getCallId() {
        return mCallId.getValue();
    }
    
    public void setCallId(String callId) {
        mCallId.setValue(callId);
    }
}

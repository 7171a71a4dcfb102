/*
 * Notification message that holds one call id string in a PullParsableStringType built with a true
 * flag. Get and set forward to that holder, and notifyHandler calls the handler's
 * recording-started method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyCallRecordingStarted extends PaucMessage {
    private PullParsableStringType mCallId = 
        new PullParsableStringType("callId", true, this);
    
    public NotifyCallRecordingStarted(String messageId) {
        super(messageId);
    }
    
    public NotifyCallRecordingStarted() {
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
     * Its fields match NotifyCallRecordingStopped exactly, so besides the class itself this
     * dispatch target is what tells the two apart.
     */
    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleNotifyCallRecordingStartedMessage(this);
    }
    
    public String getCallId() {
        return mCallId.getValue();
    }
    
    /**
     * The id is stored as given, with no check on its content.
     */
    public void setCallId(String callId) {
        mCallId.setValue(callId);
    }
}

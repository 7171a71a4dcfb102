/*
 * A server-action request naming one call by its id, and notifyHandler routes it to the handler
 * method for stopping recording.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class StopCallRecording extends PaucMessage {
    private PullParsableStringType mCallId =
        new PullParsableStringType("callId", true, this);

    public StopCallRecording(String messageId) {
        super(messageId);
    }

    public StopCallRecording() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Differs from StartCallRecording only in the handler method it calls, so that call is
        // what tells the two requests apart.
        messageHandler.handleStopCallRecordingMessage(this);
    }

    public String getCallId() {
        return mCallId.getValue();
    }

    public void setCallId(String callId) {
        // Writes into the field object that getCallId reads.
        mCallId.setValue(callId);
    }
}

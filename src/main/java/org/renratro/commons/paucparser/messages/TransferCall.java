/*
 * A server-action request carrying a call facility object and the id of the call; notifyHandler
 * routes it to the handler method for transfers.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class TransferCall extends PaucMessage {
    /**
     * There is no setter: callers fill this object through the reference returned by
     * getCallFacility, and it is built with true as its boolean argument.
     */
    private CallFacility mCallFacility = new CallFacility("callFacility", true, this);
    private PullParsableStringType mCallId =
        new PullParsableStringType("callId", true, this);

    public TransferCall(String messageId) {
        super(messageId);
    }

    public TransferCall() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        messageHandler.handleTransferCallMessage(this);
    }

    public CallFacility getCallFacility() {
        // Returns the held instance itself, so changes made by the caller alter this message.
        return mCallFacility;
    }

    public String getCallId() {
        return mCallId.getValue();
    }

    public void setCallId(String callId) {
        mCallId.setValue(callId);
    }
}

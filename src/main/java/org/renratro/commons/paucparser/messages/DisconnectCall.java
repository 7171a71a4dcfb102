/*
 * Request to end one call, named by a call id string. It reports category Request and subcategory
 * ServerAction, and notifyHandler dispatches it to the handler's disconnect call method; the id is
 * read and set through forwarding accessors.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class DisconnectCall extends PaucMessage {
    private PullParsableStringType mCallId = new PullParsableStringType("callId", true, this);

    public DisconnectCall(String messageId) {
        super(messageId);
    }

    public DisconnectCall() {
        super();
    }

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    /**
     * The handler receives the message already typed as DisconnectCall, so it can call getCallId
     * directly.
     */
    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleDisconnectCallMessage(this);
    }

    public String getCallId() {
        return mCallId.getValue();
    }

    public void setCallId(String value) {
        mCallId.setValue(value);
    }

}

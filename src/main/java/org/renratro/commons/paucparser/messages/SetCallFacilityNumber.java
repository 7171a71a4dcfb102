/*
 * A server-action request that carries a call facility object and a number string, and
 * notifyHandler routes it to the handler method for this message type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class SetCallFacilityNumber extends PaucMessage {
    /**
     * There is no setter: callers fill this object through the reference returned by
     * getCallFacility.
     */
    private CallFacility mCallFacility = new CallFacility("callFacility", true, this);
    /**
     * Built with false as its boolean argument, while callFacility uses true.
     */
    private PullParsableStringType mNumber =
        new PullParsableStringType("number", false, this);

    public SetCallFacilityNumber(String messageId) {
        super(messageId);
    }

    public SetCallFacilityNumber() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        messageHandler.handleSetCallFacilityNumberMessage(this);
    }

    public CallFacility getCallFacility() {
        // Returns the held instance itself, so anything the caller changes on it changes this
        // message.
        return mCallFacility;
    }

    public String getNumber() {
        return mNumber.getValue();
    }

    public void setNumber(String number) {
        mNumber.setValue(number);
    }
}

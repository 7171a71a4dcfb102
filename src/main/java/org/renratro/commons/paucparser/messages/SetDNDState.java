/*
 * A server-action request carrying one boolean, DNDOn, stored in a parsable field object;
 * notifyHandler routes it to the handler method for this message type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;

public class SetDNDState extends PaucMessage {
    private PullParsableBooleanType mDNDOn =
        new PullParsableBooleanType("DNDOn", true, this);

    public SetDNDState(String messageId) {
        super(messageId);
    }

    public SetDNDState() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Double dispatch: the handler receives the object through the method written for this
        // message type.
        messageHandler.handleSetDNDStateMessage(this);
    }

    public boolean getDNDOn() {
        // Reads the value held in the field object.
        return mDNDOn.getValue();
    }

    public void setDNDOn(boolean DNDOn) {
        mDNDOn.setValue(DNDOn);
    }
}

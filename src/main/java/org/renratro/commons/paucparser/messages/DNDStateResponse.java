/*
 * Reply holding one do-not-disturb flag, kept in a parsable boolean field and exposed through a
 * forwarding getter and setter. notifyHandler routes it to the handler's DND state method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;

public class DNDStateResponse extends PaucGenericResponse {
    /**
     * Built with true as its flag argument, unlike the false used for most response fields in this
     * package.
     */
    private PullParsableBooleanType mDNDOn = new PullParsableBooleanType("DNDOn", true, this);

    public DNDStateResponse(String messageId) {
        super(messageId);
    }

    public DNDStateResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleDNDStateResponseMessage(this);
    }

    public boolean getDNDOn() {
        return mDNDOn.getValue();
    }

    public void setDNDOn(boolean value) {
        mDNDOn.setValue(value);
    }
}

/*
 * A query reply carrying one boolean, isFeatureAllowed, in a parsable field object; notifyHandler
 * routes it to the handler method for this reply type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;

public class TwinningAllowedResponse extends PaucGenericResponse {
    private PullParsableBooleanType mIsFeatureAllowed =
        new PullParsableBooleanType("isFeatureAllowed", false, this);

    public TwinningAllowedResponse(String messageId) {
        super(messageId);
    }

    public TwinningAllowedResponse() {
        super();
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Double dispatch: the handler receives this object through the method for this reply
        // type.
        messageHandler.handleTwinningAllowedResponseMessage(this);
    }

    public boolean getIsFeatureAllowed() {
        // Reads the value held in the field object that setIsFeatureAllowed writes.
        return mIsFeatureAllowed.getValue();
    }

    public void setIsFeatureAllowed(boolean isFeatureAllowed) {
        mIsFeatureAllowed.setValue(isFeatureAllowed);
    }
}

/*
 * A query reply with the same two fields as the SetTwinning request, an enabled flag and a twinned
 * number, each held in a parsable field object owned by this message. notifyHandler routes it to
 * the handler method for this reply type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class TwinningResponse extends PaucGenericResponse {
    private PullParsableBooleanType mEnabled =
        new PullParsableBooleanType("enabled", false, this);
    private PullParsableStringType mTwinnedNumber =
        new PullParsableStringType("twinnedNumber", false, this);

    public TwinningResponse(String messageId) {
        super(messageId);
    }

    public TwinningResponse() {
        super();
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Double dispatch keeps this reply apart from the SetTwinning request, even though the
        // fields are the same.
        messageHandler.handleTwinningResponseMessage(this);
    }

    public boolean getEnabled() {
        return mEnabled.getValue();
    }

    public void setEnabled(boolean enabled) {
        mEnabled.setValue(enabled);
    }

    public String getTwinnedNumber() {
        // Reads the field object; setTwinnedNumber writes to the same one.
        return mTwinnedNumber.getValue();
    }

    public void setTwinnedNumber(String twinnedNumber) {
        mTwinnedNumber.setValue(twinnedNumber);
    }
}

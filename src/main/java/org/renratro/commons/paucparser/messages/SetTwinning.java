package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

/**
 * A server-action request carrying a boolean enabled flag and a twinned number string, both held
 * in parsable field objects owned by this message. notifyHandler routes it to the handler method
 * for twinning requests.
 */
public class SetTwinning extends PaucMessage {
    private PullParsableBooleanType mEnabled =
        new PullParsableBooleanType("enabled", false, this);
    private PullParsableStringType mTwinnedNumber =
        new PullParsableStringType("twinnedNumber", false, this);

    public SetTwinning(String messageId) {
        super(messageId);
    }

    public SetTwinning() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Double dispatch: the handler sees the concrete type through the method written for it.
        messageHandler.handleSetTwinningMessage(this);
    }

    public boolean getEnabled() {
        // Reads the field object; setEnabled writes to the same object, so the two stay in step.
        return mEnabled.getValue();
    }

    public void setEnabled(boolean enabled) {
        mEnabled.setValue(enabled);
    }

    public String getTwinnedNumber() {
        return mTwinnedNumber.getValue();
    }

    public void setTwinnedNumber(String twinnedNumber) {
        mTwinnedNumber.setValue(twinnedNumber);
    }
}

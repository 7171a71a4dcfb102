/*
 * Models a request-category notification that carries a voicemail handle and a flag for whether a
 * message was deposited. Both values live in element objects created with this message as owner.
 * The getters and setters pass straight through to them, and notifyHandler dispatches to the
 * handler's matching method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyVoicemailNoLongerBeingLeft extends PaucMessage {
    public NotifyVoicemailNoLongerBeingLeft(String messageId) {
        super(messageId);
    }

    public NotifyVoicemailNoLongerBeingLeft() {
    }

    private PullParsableStringType mVoicemailHandle = new PullParsableStringType("voicemailHandle", true, this);
    /**
     * Both elements are built with true as the second argument, as is the "voicemailHandle"
     * element in NotifyVoicemailBeingLeft.
     */
    private PullParsableBooleanType mWasMessageDeposited = new PullParsableBooleanType("wasMessageDeposited", true,
            this);

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Notification;
    }

    @Override
    public void notifyHandler(PaucMessageHandler lHandler) {
        // Calls the handler method named for this class, passing this so that the handler receives
        // the concrete type without a cast.
        lHandler.handleNotifyVoicemailNoLongerBeingLeftMessage(this);
    }

    public String getVoicemailHandle() {
        return mVoicemailHandle.getValue();
    }

    public void setVoicemailHandle(String lVoicemailHandle) {
        mVoicemailHandle.setValue(lVoicemailHandle);
    }

    public boolean getWasMessageDeposited() {
        return mWasMessageDeposited.getValue();
    }

    public void setWasMessageDeposited(boolean lWasMessageDeposited) {
        mWasMessageDeposited.setValue(lWasMessageDeposited);
    }
}

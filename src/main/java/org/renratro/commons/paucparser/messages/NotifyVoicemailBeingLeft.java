/*
 * Models a request-category notification that carries a caller's details and a voicemail handle.
 * Both fields are element objects built with this message as owner; the accessors read and write
 * through them, and notifyHandler routes the message to its own handler method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyVoicemailBeingLeft extends PaucMessage {
    public NotifyVoicemailBeingLeft(String messageId) {
        super(messageId);
    }

    public NotifyVoicemailBeingLeft() {
    }

    /**
     * Field initializers run after super(messageId) returns, so these elements are created after the
     * base constructor has already received the id.
     */
    private CallableUserDetails mCallableUserDetails = new CallableUserDetails("callableUserDetails", true, this);
    private PullParsableStringType mVoicemailHandle = new PullParsableStringType("voicemailHandle", true, this);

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
        // This is double dispatch: the handler learns the concrete type from which method is
        // called. A new message class needs its own method on PaucMessageHandler to be routed this
        // way.
        lHandler.handleNotifyVoicemailBeingLeftMessage(this);
    }

    /**
     * Returns the field itself, not a copy, and there is no setter, so callers fill in the caller
     * details by changing this object in place.
     */
    public CallableUserDetails getCallableUserDetails() {
        return mCallableUserDetails;
    }

    public String getVoicemailHandle() {
        return mVoicemailHandle.getValue();
    }

    public void setVoicemailHandle(String lVoicemailHandle) {
        mVoicemailHandle.setValue(lVoicemailHandle);
    }
}

/*
 * Models a request in the ServerAction subcategory that asks to pick up a voicemail being left. It
 * carries a call facility object, a flag for picking up at the VoIP client, and the voicemail
 * handle. All three elements are built with false as the second argument, unlike the
 * notifications, whose handle element uses true.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class PickupVoicemailBeingLeft extends PaucMessage {
    public PickupVoicemailBeingLeft(String messageId) {
        super(messageId);
    }

    public PickupVoicemailBeingLeft() {
    }

    private CallFacility mCallFacility = new CallFacility("callFacility", false, this);
    private PullParsableBooleanType mPickupAtVoipClient = new PullParsableBooleanType("pickupAtVoipClient", false, this);
    private PullParsableStringType mVoicemailHandle = new PullParsableStringType("voicemailHandle", false, this);

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        // ServerAction, rather than Notification or Query, sets this message apart from the
        // voicemail notifications that share the voicemailHandle element name.
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler lHandler) {
        lHandler.handlePickupVoicemailBeingLeftMessage(this);
    }

    /**
     * Returns the owned CallFacility itself, with no setter, so its contents are set by changing
     * the returned object.
     */
    public CallFacility getCallFacility() {
        return mCallFacility;
    }

    public boolean getPickupAtVoipClient() {
        return mPickupAtVoipClient.getValue();
    }

    public void setPickupAtVoipClient(boolean lPickupAtVoipClient) {
        mPickupAtVoipClient.setValue(lPickupAtVoipClient);
    }

    public String getVoicemailHandle() {
        return mVoicemailHandle.getValue();
    }

    public void setVoicemailHandle(String lVoicemailHandle) {
        mVoicemailHandle.setValue(lVoicemailHandle);
    }
}

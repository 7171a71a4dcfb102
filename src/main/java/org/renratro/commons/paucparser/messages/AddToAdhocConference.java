/*
 * Request message naming two calls, an active one and a held one, each kept as a string wrapper.
 * It is a ServerAction Request and dispatches to handleAddToAdhocConferenceMessage. The getters
 * and setters pass values straight through to the two wrappers.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class AddToAdhocConference extends PaucMessage {
    /**
     * Both call-id fields pass true as their second argument, and both exist before any
     * constructor body runs.
     */
    private PullParsableStringType mActiveCallId = new PullParsableStringType("activeCallId", true, this);
    private PullParsableStringType mHeldCallId = new PullParsableStringType("heldCallId", true, this);
    
    /**
     * Builds the message by handing the message id to the base class.
     */
    public AddToAdhocConference(String messageId) {
        super(messageId);
    }
    
    /**
     * Implicitly calls the no-argument PaucMessage constructor; the field initialisers still
     * create both wrappers.
     */
    public AddToAdhocConference() {
    }
    
    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleAddToAdhocConferenceMessage(this);
    }
    /**
     * Reads through the wrapper, so the result is whatever was parsed or last set.
     */
    public String getActiveCallId(){
        return mActiveCallId.getValue();
    }
    
    public void setActiveCallId(String value){
        mActiveCallId.setValue(value);
    }
    
    public String getHeldCallId(){
        return mHeldCallId.getValue();
    }
    
    /**
     * Writes into the held-call wrapper and leaves the active call id untouched.
     */
    public void setHeldCallId(String value){
        mHeldCallId.setValue(value);
    }
}

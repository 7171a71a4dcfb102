/*
 * Request message with six fields: five strings and one CallFacility. It reports itself as a
 * ServerAction Request and dispatches to handleCallUserMessage. The string fields have getter and
 * setter pairs that pass through their wrappers, while the CallFacility is reached only through
 * its getter and filled in place.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class CallUser extends PaucMessage{
    private PullParsableStringType mAccountCode = new PullParsableStringType("accountCode", false, this);
    /**
     * No setter exists for this field, so callers change the object that getCallFacility returns.
     */
    private CallFacility mCallFacility = new CallFacility("callFacility", false, this);
    private PullParsableStringType mCallingParty = new PullParsableStringType("callingParty", false, this);
    private PullParsableStringType mCorrelatorId = new PullParsableStringType("correlatorId", false, this);
    /**
     * The only field here that passes true as its second argument; its element name "PartyToCall"
     * starts with an uppercase letter, unlike the other five.
     */
    private PullParsableStringType mPartyToCall = new PullParsableStringType("PartyToCall", true, this);
    private PullParsableStringType mSubject = new PullParsableStringType("subject", false, this);
    
    /**
     * Builds the request by handing the message id to the base class.
     */
    public CallUser(String messageId) {
        super(messageId);
    }
    
    /**
     * Implicitly calls the no-argument PaucMessage constructor; all six fields still come from
     * their initialisers.
     */
    public CallUser() {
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
        // The handler gets the concrete type and so reaches all six accessors without a cast.
        handler.handleCallUserMessage(this);
    }
    
    public String getAccountCode(){
        return mAccountCode.getValue();
    }

    public void setAccountCode(String value){
        mAccountCode.setValue(value);
    }

    /**
     * Returns the field itself, not a copy, so changes show up in the message.
     */
    public CallFacility getCallFacility(){
        return mCallFacility;
    }
    
    public String getCallingParty(){
        return mCallingParty.getValue();
    }
    
    public void setCallingParty(String value){
        mCallingParty.setValue(value);
    }
    
    public String getCorrelatorId(){
        return mCorrelatorId.getValue();
    }
    
    public void setCorrelatorId(String value){
        mCorrelatorId.setValue(value);
    }
    
    /**
     * Reads the value held by the "PartyToCall" wrapper.
     */
    public String getPartyToCall(){
        return mPartyToCall.getValue();
    }
    
    public void setPartyToCall(String value){
        mPartyToCall.setValue(value);
    }
    
    public String getSubject(){
        return mSubject.getValue();
    }
    
    /**
     * Writes only the subject wrapper; the other fields are untouched.
     */
    public void setSubject(String value){
        mSubject.setValue(value);
    }
}

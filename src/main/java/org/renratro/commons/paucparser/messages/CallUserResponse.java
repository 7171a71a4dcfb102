/*
 * Response listing CallableUserDetails entries together with a numberOfMatches count. Unlike the
 * other responses here, its subcategory is ActionResponse rather than QueryResponse; its category
 * comes from PaucGenericResponse. Entries are added through addNewCallableUserDetails and filled
 * by the caller.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class CallUserResponse extends PaucGenericResponse {
    /**
     * Repeated "callableUserDetails" elements, each made by CallableUserDetailsFactory.
     */
    private MultiElement<CallableUserDetails> mCallableUserDetails = new MultiElement<CallableUserDetails>(
                                                new CallableUserDetails.CallableUserDetailsFactory(), 
                                                "callableUserDetails", 
                                                false,
                                                this);
    /**
     * Kept separately from the list, so nothing here ties the count to the list size; callers set
     * both.
     */
    private PullParsableIntType mNumberOfMatches = new PullParsableIntType("numberOfMatches", false, this);
    
    public CallUserResponse(String messageId) {
        super(messageId);
    }
    
    public CallUserResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        // ActionResponse, where the other responses here report QueryResponse.
        return PaucSubCategory.ActionResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleCallUserResponseMessage(this);
    }
    
    public List<CallableUserDetails> getCallableUserDetails(){
        return mCallableUserDetails.getElements();
    }
    
    /**
     * Appends one entry and returns it; numberOfMatches is not updated by this call.
     */
    public CallableUserDetails addNewCallableUserDetails(){
        return mCallableUserDetails.addNewElement();
    }
    
    /**
     * Returns an int read through PullParsableIntType.
     */
    public int getNumberOfMatches(){
        return mNumberOfMatches.getValue();
    }
    
    public void setNumberOfMatches(int value){
        mNumberOfMatches.setValue(value);
    }

}

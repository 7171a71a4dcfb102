/*
 * Query response carrying two strings, cellNumber and homeNumber, each wrapped in a
 * PullParsableStringType. The accessors pass values straight through, and notifyHandler dispatches
 * to handleCallFacilityNumbersResponseMessage. The category is inherited from PaucGenericResponse.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class CallFacilityNumbersResponse extends PaucGenericResponse {
    /**
     * Both number fields pass false as their second argument.
     */
    private PullParsableStringType mCellNumber = new PullParsableStringType("cellNumber", false, this);
    private PullParsableStringType mHomeNumber = new PullParsableStringType("homeNumber", false, this);
    
    /**
     * Builds the response by handing the message id to the base class.
     */
    public CallFacilityNumbersResponse(String messageId) {
        super(messageId);
    }
    
    /**
     * Implicitly calls the no-argument PaucGenericResponse constructor; the field initialisers
     * still run.
     */
    public CallFacilityNumbersResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleCallFacilityNumbersResponseMessage(this);
    }
    
    /**
     * Returns the wrapper's value, whether it was filled by parsing or by setCellNumber.
     */
    public String getCellNumber(){
        return mCellNumber.getValue();
    }
    
    public void setCellNumber(String value){
        mCellNumber.setValue(value);
    }
    
    public String getHomeNumber(){
        return mHomeNumber.getValue();
    }
    
    /**
     * Changes only the home number; the cell number keeps its value.
     */
    public void setHomeNumber(String value){
        mHomeNumber.setValue(value);
    }
}

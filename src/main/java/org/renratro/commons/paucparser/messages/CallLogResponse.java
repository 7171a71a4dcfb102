/*
 * Query response with a CallRecord list and an isPartial flag, built the same way as
 * CallHistoryResponse. Only notifyHandler differs: it routes to handleCallLogResponseMessage, so a
 * handler can treat the two responses separately.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallRecord;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;

public class CallLogResponse extends PaucGenericResponse {
    /**
     * Elements are named "callRecord" and produced by CallRecordFactory; false is passed as the
     * third argument.
     */
    private MultiElement<CallRecord> mCallRecords = new MultiElement<CallRecord>(
                                    new CallRecord.CallRecordFactory(), 
                                    "callRecord", 
                                    false,
                                    this);
    /**
     * True as its second argument, matching the same flag in CallHistoryResponse.
     */
    private PullParsableBooleanType mIsPartial = new PullParsableBooleanType("isPartial", true, this);
    
    public CallLogResponse(String messageId) {
        super(messageId);
    }
    
    public CallLogResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleCallLogResponseMessage(this);
    }
    
    public List<CallRecord> getCallRecords(){
        return mCallRecords.getElements();
    }
    
    /**
     * Grows the list by one and returns the new record, which is still unfilled.
     */
    public CallRecord addNewCallRecord(){
        return mCallRecords.addNewElement();
    }

    public boolean getIsPartial(){
        return mIsPartial.getValue();
    }

    /**
     * Stores the flag in the wrapper and leaves the records unchanged.
     */
    public void setIsPartial(boolean value){
        mIsPartial.setValue(value);
    }
    
}

/*
 * Request message with a CallLogType and a list of string ids. It is a ServerAction Request that
 * dispatches to handleClearCallLogsMessage. The CallLogType is changed through the returned
 * object, while ids are appended one at a time with addNewIds and then filled.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallLogType;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ClearCallLogs extends PaucMessage {
    /**
     * No setter; callers change the object that getCallLogType returns.
     */
    private CallLogType mCallLogType = new CallLogType("callLogType", false, this);
    /**
     * Each id is its own repeated element named "ids", made by the string factory.
     */
    private MultiElement<PullParsableStringType> mIds = new MultiElement<PullParsableStringType>(
                                    new PullParsableStringType.PullParsableStringTypeFactory(),
                                    "ids",
                                    false,
                                    this);
    
    public ClearCallLogs(String messageId){
        super(messageId);
    }
    
    public ClearCallLogs() {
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
        handler.handleClearCallLogsMessage(this);
    }
    
    /**
     * Returns the field itself rather than a copy.
     */
    public CallLogType getCallLogType(){
        return mCallLogType;
    }
    
    public List<PullParsableStringType> getIds(){
        return mIds.getElements();
    }
    
    /**
     * Despite the plural name, it adds exactly one element and returns it for the caller to fill.
     */
    public PullParsableStringType addNewIds(){
        return mIds.addNewElement();
    }
}

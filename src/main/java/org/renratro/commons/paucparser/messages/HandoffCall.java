/*
 * Server-action request that names one call by its id. It reports Request and ServerAction and
 * passes itself to the handler's handoff-call callback. The id is a string field under the tag
 * "callId", owned by this message, and the accessors only delegate to it.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class HandoffCall extends PaucMessage
{
    private PullParsableStringType mCallId = new PullParsableStringType("callId", true, this);
    
    public HandoffCall(String messageId)
    {
        super(messageId);
        
    }
    
    public HandoffCall()
    {
        super();
    }

    @Override
    public PaucCategory getCategory()
    {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory()
    {
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler paucMessageHandler)
    {
        paucMessageHandler.handleHandoffCallMessage(this);
    }
    
    public String getCallId()
    {
        return mCallId.getValue();
    }
    
    /**
     * A second call replaces the earlier id, because the message has only this one callId field.
     */
    public void setCallId(String value)
    {
        mCallId.setValue(value);
    }
}

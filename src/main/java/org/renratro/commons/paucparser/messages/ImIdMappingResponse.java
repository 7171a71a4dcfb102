/*
 * Query-response message returning a single string under the tag "sipId". It reports QueryResponse
 * and dispatches to the handler's ImIdMappingResponse callback, with the accessor pair delegating
 * to that one field.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ImIdMappingResponse extends PaucGenericResponse
{
    /**
     * Passes false as the second argument, unlike the true used by request fields such as callId
     * in HandoffCall.
     */
    private PullParsableStringType mSipId = new PullParsableStringType("sipId", false, this);
    
    public ImIdMappingResponse(String messageId)
    {
        super(messageId);
    }
    
    public ImIdMappingResponse()
    {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory()
    {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler paucMessageHandler)
    {
        paucMessageHandler.handleImIdMappingResponseMessage(this);
    }

    public String getSipId()
    {
        return mSipId.getValue();
    }

    public void setSipId(String value)
    {
        mSipId.setValue(value);
    }
}

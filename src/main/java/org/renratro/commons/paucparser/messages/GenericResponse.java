/*
 * Minimal response message with no fields of its own. It reports the Response subcategory and,
 * when given a handler, calls that handler's generic-response callback with itself, so the handler
 * picks its logic by the message's type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class GenericResponse extends PaucGenericResponse
{
    public GenericResponse(String messageId)
    {
        super(messageId);
    }
    
    public GenericResponse()
    {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory()
    {
        return PaucSubCategory.Response;
    }

    @Override
    public void notifyHandler(PaucMessageHandler paucMessageHandler)
    {
        paucMessageHandler.handleGenericResponseMessage(this);
    }
}

/*
 * Parameterless query request that reports Request and Query and hands itself to the handler's
 * personal-directory callback. It declares no fields of its own, so only what the superclass holds
 * travels with it, and the handler chooses the action by message type rather than by checking
 * categories.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class GetPersonalDirectory extends PaucMessage
{
    public GetPersonalDirectory(String messageId)
    {
        super(messageId);
        
    }
    
    public GetPersonalDirectory()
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
        return PaucSubCategory.Query;
    }

    @Override
    public void notifyHandler(PaucMessageHandler paucMessageHandler)
    {
        paucMessageHandler.handleGetPersonalDirectoryMessage(this);
    }
}

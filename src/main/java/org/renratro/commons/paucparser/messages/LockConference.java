/*
 * Server-action request that names a conference by its extension, held as a string under
 * "conferenceExtension". It reports Request and ServerAction and hands itself to the handler's
 * lock-conference callback, with the accessor pair delegating to that single field.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class LockConference extends PaucMessage
{
    /**
     * Uses the same tag and the same false argument as the conferenceExtension fields in
     * InviteToConference and JoinConference.
     */
    private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension", false, this);
    
    public LockConference(String messageId)
    {
        super(messageId);
        
    }
    
    public LockConference()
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
        paucMessageHandler.handleLockConferenceMessage(this);
    }
    
    public String getConferenceExtension()
    {
        return mConferenceExtension.getValue();
    }
    
    public void setConferenceExtension(String value)
    {
        mConferenceExtension.setValue(value);
    }
}

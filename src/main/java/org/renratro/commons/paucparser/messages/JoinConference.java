/*
 * Server-action request to join a conference. It reports Request and ServerAction and dispatches
 * to the handler's join-conference callback. Three string fields and one CallFacility complex type
 * are created in field initializers, each with its tag name, false as the second argument and this
 * message as owner. The strings have both getters and setters, while the call facility has only a
 * getter.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class JoinConference extends PaucMessage
{
    private PullParsableStringType mAccountCode = new PullParsableStringType("accountCode", false, this);
    /**
     * Unlike the string fields, CallFacility is a complex type of its own, constructed directly
     * rather than through a factory or a MultiElement.
     */
    private CallFacility mCallFacility = new CallFacility("callFacility", false, this);
    private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension", false, this);
    private PullParsableStringType mCorrelatorId = new PullParsableStringType("correlatorId", false, this);
    
    public JoinConference(String messageId)
    {
        super(messageId);
        
    }
    
    public JoinConference()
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
        paucMessageHandler.handleJoinConferenceMessage(this);
    }
    
    public String getAccountCode()
    {
        return mAccountCode.getValue();
    }
    
    public void setAccountCode(String value)
    {
        mAccountCode.setValue(value);
    }
    
    /**
     * There is no setter, so any change to the call facility has to go through this returned
     * instance.
     */
    public CallFacility getCallFacility()
    {
        return mCallFacility;
    }
    
    public String getConferenceExtension()
    {
        return mConferenceExtension.getValue();
    }
    
    public void setConferenceExtension(String value)
    {
        mConferenceExtension.setValue(value);
    }
    
    public String getCorrelatorId()
    {
        return mCorrelatorId.getValue();
    }
    
    public void setCorrelatorId(String value)
    {
        mCorrelatorId.setValue(value);
    }
}

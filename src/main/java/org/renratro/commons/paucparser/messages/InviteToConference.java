/*
 * Server-action request to invite one user into a conference. It reports Request and ServerAction
 * and dispatches to the handler's invite-to-conference callback. It holds four string fields, each
 * tagged with its element name and owned by this message, and each getter and setter pair reads or
 * writes exactly one of them. Adding a value therefore means declaring one more typed field here
 * plus its accessors.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class InviteToConference extends PaucMessage
{
    /**
     * Of the four fields, only userToInvite passes true as the second argument; the other three
     * pass false.
     */
    private PullParsableStringType mAccountCode = new PullParsableStringType("accountCode", false, this);
    private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension", false, this);
    private PullParsableStringType mCorrelatorId = new PullParsableStringType("correlatorId", false, this);
    private PullParsableStringType mUserToInvite = new PullParsableStringType("userToInvite", true, this);
    
    public InviteToConference(String messageId)
    {
        super(messageId);
        
    }
    
    public InviteToConference()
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
        paucMessageHandler.handleInviteToConferenceMessage(this);
    }
    
    public String getAccountCode()
    {
        return mAccountCode.getValue();
    }
    
    public void setAccountCode(String value)
    {
        mAccountCode.setValue(value);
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
    
    public String getUserToInvite()
    {
        return mUserToInvite.getValue();
    }
    
    /**
     * Each setter touches only its own field, so the four values can be set in any order.
     */
    public void setUserToInvite(String value)
    {
        mUserToInvite.setValue(value);
    }
}

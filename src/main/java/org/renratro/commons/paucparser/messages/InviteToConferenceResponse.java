/*
 * Action-response message answering a conference invite. It reports ActionResponse and dispatches
 * to the handler's invite-to-conference-response callback. It carries a list of
 * CallableUserDetails under "callableUserDetails" and a separate int under "numberOfMatches". The
 * two are independent fields, so nothing in this class ties the count to the list size.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class InviteToConferenceResponse extends PaucGenericResponse
{
    private MultiElement<CallableUserDetails> mCallableUserDetails =
        new MultiElement<>(new CallableUserDetails.CallableUserDetailsFactory(), "callableUserDetails", false, this);
    /**
     * Because the count is set on its own, a response can hold two list entries and report five
     * matches; this class never compares the two.
     */
    private PullParsableIntType mNumberOfMatches = new PullParsableIntType("numberOfMatches", false, this);
    
    public InviteToConferenceResponse(String messageId)
    {
        super(messageId);
        
    }
    
    public InviteToConferenceResponse()
    {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory()
    {
        return PaucSubCategory.ActionResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler paucMessageHandler)
    {
        paucMessageHandler.handleInviteToConferenceResponseMessage(this);
    }

    public List<CallableUserDetails> getCallableUserDetails()
    {
        return mCallableUserDetails.getElements();
    }

    /**
     * @return Add a new instance of the CallableUserDetails complex type
     */
    public CallableUserDetails addNewCallableUserDetails()
    {
        // Appends an entry without touching numberOfMatches; callers set that count themselves.
        return mCallableUserDetails.addNewElement();
    }

    public int getNumberOfMatches()
    {
        return mNumberOfMatches.getValue();
    }
    
    public void setNumberOfMatches(int value)
    {
        mNumberOfMatches.setValue(value);
    }
}

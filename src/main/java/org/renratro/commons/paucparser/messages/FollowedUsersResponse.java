/*
 * Models a query-response message that carries a list of callable user details. It reports its
 * subcategory as QueryResponse and dispatches itself to the handler's followed-users-response
 * callback. The list lives in a MultiElement registered with this message under the tag
 * "callableUserDetails". Each new entry is created through addNewCallableUserDetails, which asks
 * that MultiElement for one more element made by its factory.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class FollowedUsersResponse extends PaucGenericResponse
{
    /**
     * Built by a field initializer, which Java runs after the superclass constructor returns, so
     * both constructors end up with the same list owner and tag.
     */
    private MultiElement<CallableUserDetails> mCallableUserDetails =
        new MultiElement<>(new CallableUserDetails.CallableUserDetailsFactory(), "callableUserDetails", false, this);
    
    /**
     * Builds the message with the given id, which the superclass stores.
     */
    public FollowedUsersResponse(String messageId)
    {
        super(messageId);
        
    }
    
    public FollowedUsersResponse()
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
        paucMessageHandler.handleFollowedUsersResponseMessage(this);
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
        return mCallableUserDetails.addNewElement();
    }
}

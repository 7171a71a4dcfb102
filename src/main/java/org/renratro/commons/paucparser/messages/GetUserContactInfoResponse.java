/*
 * Query-response message that returns contact information as a list of UserContactInfo complex
 * types. It reports QueryResponse and dispatches to the handler's user-contact-info-response
 * callback. Entries are built through addNewUserContactInfo, which asks the MultiElement tagged
 * "userContactInfo" for a new element made by its factory.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.UserContactInfo;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class GetUserContactInfoResponse extends PaucGenericResponse
{
    /**
     * The third argument is false here, while the request-side list in GetUserContactInfo passes
     * true.
     */
    private MultiElement<UserContactInfo> mUserContactInfos =
        new MultiElement<>(new UserContactInfo.UserContactInfoFactory(), "userContactInfo", false, this);
    
    public GetUserContactInfoResponse(String messageId)
    {
        super(messageId);
        
    }
    
    public GetUserContactInfoResponse()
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
        paucMessageHandler.handleGetUserContactInfoResponseMessage(this);
    }

    public List<UserContactInfo> getUserContactInfos()
    {
        return mUserContactInfos.getElements();
    }

    /**
     * @return Add a new instance of the UserContactInfo complex type
     */
    public UserContactInfo addNewUserContactInfo()
    {
        return mUserContactInfos.addNewElement();
    }
}

/*
 * Server-action request listing the jids whose contact information is wanted. It reports Request
 * and ServerAction and dispatches to the handler's user-contact-info callback. The ids live in a
 * MultiElement of string elements under the tag "jids", owned by this message, and callers add
 * each id by calling addNewJids and then setting the value on the returned element.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class GetUserContactInfo extends PaucMessage
{
    private MultiElement<PullParsableStringType> mJids =
        new MultiElement<>(new PullParsableStringType.PullParsableStringTypeFactory(), "jids", true, this);
    
    public GetUserContactInfo(String messageId)
    {
        super(messageId);
        
    }
    
    public GetUserContactInfo()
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
        paucMessageHandler.handleGetUserContactInfoMessage(this);
    }

    public List<PullParsableStringType> getJids()
    {
        return mJids.getElements();
    }

    /**
     * @return Add a new instance of the PullParsableStringType
     */
    public PullParsableStringType addNewJids()
    {
        // Each call creates one more element through the factory; nothing here rejects a jid that
        // repeats an earlier one.
        return mJids.addNewElement();
    }
}

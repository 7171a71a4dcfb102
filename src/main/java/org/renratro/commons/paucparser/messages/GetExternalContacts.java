/*
 * Query request that carries one int under the tag "version". It identifies as a Request of
 * subcategory Query and routes itself to the handler's external-contacts callback, while
 * getVersion and setVersion read and write straight through to the typed field.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class GetExternalContacts extends PaucMessage
{
    private PullParsableIntType mVersion = new PullParsableIntType("version", true, this);
    
    public GetExternalContacts(String messageId)
    {
        super(messageId);
        
    }
    
    public GetExternalContacts()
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
        paucMessageHandler.handleGetExternalContactsMessage(this);
    }
    
    public int getVersion()
    {
        // Reads through to the field object, so the result is whatever was last stored in it by
        // setVersion or by the parser.
        return mVersion.getValue();
    }
    
    public void setVersion(int value)
    {
        mVersion.setValue(value);
    }
}

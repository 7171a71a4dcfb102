/*
 * Server-action request that names one voicemail by a string id under the tag "voicemailId". It
 * reports Request and ServerAction and routes itself to the handler's mark-as-read callback, with
 * the accessor pair delegating to that one field.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class MarkVoicemailAsRead extends PaucMessage
{
    /**
     * Same tag and flag as in MarkVoicemailAsUnread; the two classes differ only in the handler
     * callback they call.
     */
    private PullParsableStringType mVoicemailId = new PullParsableStringType("voicemailId", true, this);
    
    public MarkVoicemailAsRead(String messageId)
    {
        super(messageId);
    }
    
    public MarkVoicemailAsRead()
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
        paucMessageHandler.handleMarkVoicemailAsReadMessage(this);
    }
    
    public String getVoicemailId()
    {
        return mVoicemailId.getValue();
    }
    
    public void setVoicemailId(String value)
    {
        mVoicemailId.setValue(value);
    }
}

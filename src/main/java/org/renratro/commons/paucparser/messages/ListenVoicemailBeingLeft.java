/*
 * Server-action request that carries a CallFacility, a boolean under "listenAtVoipClient" and a
 * string under "voicemailHandle". It reports Request and ServerAction and dispatches to the
 * handler's listen-voicemail-being-left callback. All three fields are built in field initializers
 * with false as the second argument and this message as owner, and the accessors delegate straight
 * to them.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ListenVoicemailBeingLeft extends PaucMessage
{
    private CallFacility mCallFacility = new CallFacility("callFacility", false, this);
    private PullParsableBooleanType mListenAtVoipClient = new PullParsableBooleanType("listenAtVoipClient", false, this);
    private PullParsableStringType mVoicemailHandle = new PullParsableStringType("voicemailHandle", false, this);
    
    public ListenVoicemailBeingLeft(String messageId)
    {
        super(messageId);
    }
    
    public ListenVoicemailBeingLeft()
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
        paucMessageHandler.handleListenVoicemailBeingLeftMessage(this);
    }
    
    /**
     * No setter exists, and the field is private, so this is the same instance for the whole life
     * of the message.
     */
    public CallFacility getCallFacility()
    {
        return mCallFacility;
    }
    
    public boolean getListenAtVoipClient()
    {
        return mListenAtVoipClient.getValue();
    }
    
    public void setListenAtVoipClient(boolean value)
    {
        // The boolean goes straight to the field's setValue, and this class does no conversion to
        // text.
        mListenAtVoipClient.setValue(value);
    }
    
    public String getVoicemailHandle()
    {
        return mVoicemailHandle.getValue();
    }
    
    public void setVoicemailHandle(String value)
    {
        mVoicemailHandle.setValue(value);
    }
}

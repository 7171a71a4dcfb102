/*
 * Request message carrying one string, jid, inside a PullParsableStringType. getJid and setJid
 * read and write that wrapper, and notifyHandler hands the message to handleAddToRosterMessage.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class AddToRoster extends PaucMessage{
    /**
     * Initialised at declaration, so an instance built by either constructor has the field.
     */
    private PullParsableStringType mJid = new PullParsableStringType("jid", true, this);
    
    /**
     * Builds the message by handing the message id to the base class.
     */
    public AddToRoster(String messageId) {
        super(messageId);
    }
    
    public AddToRoster() {
    }

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        // The handler receives the concrete type, so one handler object serves every message type
        // through its own method.
        handler.handleAddToRosterMessage(this);
    }
    
    public String getJid(){
        return mJid.getValue();
    }
    
    public void setJid(String value){
        mJid.setValue(value);
    }

}

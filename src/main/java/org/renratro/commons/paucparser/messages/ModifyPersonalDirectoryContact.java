/*
 * Request message of the ServerAction kind that carries one DirectoryRecord and hands itself to
 * the handler's modify-personal-directory-contact method. The record is created together with the
 * message and never replaced in this class, so callers fill or read it through the getter.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;

public class ModifyPersonalDirectoryContact extends PaucMessage {
    /**
     * Created with the name directoryRecord, a true flag and a reference to this message. There is
     * no setter, so this one instance is used for the message's whole life.
     */
    private DirectoryRecord mDirectoryRecord = new DirectoryRecord("directoryRecord", 
                                                                   true, this);
    
    public ModifyPersonalDirectoryContact(String messageId) {
        super(messageId);
    }
    
    public ModifyPersonalDirectoryContact() {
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
        handler.handleModifyPersonalDirectoryContactMessage(this);
    }
    
    /**
     * Returns the field itself rather than a copy, so changes made through it alter this message.
     */
    public DirectoryRecord getDirectoryRecord() {
        return mDirectoryRecord;
    }
}

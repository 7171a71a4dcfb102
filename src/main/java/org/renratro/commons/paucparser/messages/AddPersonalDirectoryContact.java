/*
 * Request message holding a single DirectoryRecord. It reports the Request category with
 * subcategory ServerAction and dispatches itself to handleAddPersonalDirectoryContactMessage.
 * Callers fill the record through the object that getDirectoryRecord returns.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;

public class AddPersonalDirectoryContact extends PaucMessage{
    /**
     * Created by the field initializer, so both constructors get it; with no setter, this one
     * object stays in place for the message's lifetime.
     */
    private DirectoryRecord mDirectoryRecord = new DirectoryRecord("directoryRecord", true, this);
    
    /**
     * Builds the message by handing the message id to the base class.
     */
    public AddPersonalDirectoryContact(String messageId) {
        super(messageId);
    }

    /**
     * Implicitly calls the no-argument PaucMessage constructor; the record field is still created.
     */
    public AddPersonalDirectoryContact() {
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
        // Double dispatch: the handler receives the concrete type, so it needs no instanceof
        // checks.
        handler.handleAddPersonalDirectoryContactMessage(this);
    }

    /**
     * Returns the field itself, so changes to it show up in this message.
     */
    public DirectoryRecord getDirectoryRecord() {
        return mDirectoryRecord;
    }
}

/*
 * Request to delete one personal directory contact, described by a whole DirectoryRecord rather
 * than a single value. It reports category Request and subcategory ServerAction, and notifyHandler
 * sends it to the matching handler method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;

public class DeletePersonalDirectoryContact extends PaucMessage {
    /**
     * No setter exists: the record is created with the message and getDirectoryRecord returns that
     * same instance, so callers fill its fields in place.
     */
    private DirectoryRecord mDirectoryRecord = new DirectoryRecord("directoryRecord", true, this);

    public DeletePersonalDirectoryContact(String messageId) {
        super(messageId);
    }

    public DeletePersonalDirectoryContact() {
        super();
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
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleDeletePersonalDirectoryContactMessage(this);
    }

    public DirectoryRecord getDirectoryRecord() {
        return mDirectoryRecord;
    }

}

/*
 * Models a request-category query for the current version of a directory. Its only field is a
 * DirectoryType object owned by this message, and the message is dispatched to the handler's
 * directory-version method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryType;

public class QueryCurrentDirectoryVersion extends PaucMessage {
    public QueryCurrentDirectoryVersion(String messageId) {
        super(messageId);
    }

    public QueryCurrentDirectoryVersion() {
    }

    private DirectoryType mDirectoryType = new DirectoryType("directoryType", true, this);

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Query;
    }

    @Override
    public void notifyHandler(PaucMessageHandler lHandler) {
        lHandler.handleQueryCurrentDirectoryVersionMessage(this);
    }

    /**
     * Returns the field itself rather than a copy, with no setter, so the directory type is chosen
     * by changing the returned object.
     */
    public DirectoryType getDirectoryType() {
        return mDirectoryType;
    }
}

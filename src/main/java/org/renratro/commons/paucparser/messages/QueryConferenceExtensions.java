/*
 * Models a request-category query with no fields of its own, so an instance carries only what
 * PaucMessage keeps from the constructor.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class QueryConferenceExtensions extends PaucMessage {
    public QueryConferenceExtensions(String messageId) {
        super(messageId);
    }

    public QueryConferenceExtensions() {
    }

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
        // Routes to handleQueryConferenceExtensionsMessage, passing this as the concrete type.
        lHandler.handleQueryConferenceExtensionsMessage(this);
    }
}

/*
 * A request message with no payload fields. It reports Request as its category and Query as its
 * subcategory, and routes itself to handleQueryDNDStateMessage when a handler is notified. The two
 * constructors differ only in whether a message id is handed to PaucMessage.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class QueryDNDState extends PaucMessage {

    // Public Constructors ----------------------------------------------------

    public QueryDNDState(String messageId) {
        // Passes the message id to the superclass.
        super(messageId);
    }

    /**
     * Calls PaucMessage's no-argument constructor implicitly, so no message id is supplied here.
     */
    public QueryDNDState() {
    }

    // Implementations of Abstract Methods ------------------------------------

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Query;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        // Passing this to the method named for this class gives the handler the concrete type
        // without a cast.
        handler.handleQueryDNDStateMessage(this);
    }
}

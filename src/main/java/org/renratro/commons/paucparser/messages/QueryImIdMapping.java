/*
 * A Request/Query message carrying one string field, imId. The field is kept in a
 * PullParsableStringType wrapper rather than a plain String. The getter and setter read and write
 * the wrapper's value, and notifyHandler routes the message to handleQueryImIdMappingMessage.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class QueryImIdMapping extends PaucMessage {

    // Private Attributes -----------------------------------------------------
    private PullParsableStringType mImId = new PullParsableStringType(
            "imId",
            true,
            this);

    // Public Constructors ----------------------------------------------------

    public QueryImIdMapping(String messageId) {
        super(messageId);
    }

    public QueryImIdMapping() {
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
        handler.handleQueryImIdMappingMessage(this);
    }

    // Public Methods ---------------------------------------------------------

    public String getImId() {
        // Returns the wrapped value, not the wrapper, so callers never hold the
        // PullParsableStringType itself.
        return mImId.getValue();
    }

    public void setImId(String value) {
        // Writes through to the wrapper, which was created with the field and is never replaced.
        mImId.setValue(value);
    }
}

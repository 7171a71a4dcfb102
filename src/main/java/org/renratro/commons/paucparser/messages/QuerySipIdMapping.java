/*
 * A Request/Query message with a single string field, sipId, wrapped in a PullParsableStringType.
 * The accessors read and write the wrapper's value rather than exposing the wrapper. notifyHandler
 * passes the message to handleQuerySipIdMappingMessage.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class QuerySipIdMapping extends PaucMessage {

    // Private Attributes -----------------------------------------------------
    private PullParsableStringType mSipId = new PullParsableStringType(
            "sipId",
            true,
            this);

    // Public Constructors ----------------------------------------------------

    public QuerySipIdMapping(String messageId) {
        super(messageId);
    }

    public QuerySipIdMapping() {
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
        handler.handleQuerySipIdMappingMessage(this);
    }

    // Public Methods ---------------------------------------------------------

    public String getSipId() {
        // Unwraps and returns the current string value held by the wrapper.
        return mSipId.getValue();
    }

    public void setSipId(String value) {
        // Updates the existing wrapper in place and never replaces the field.
        mSipId.setValue(value);
    }
}

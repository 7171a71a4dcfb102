/*
 * Models a request-category query with no fields of its own. Besides reporting the category and
 * the Query subcategory, its only behaviour is dispatching itself to
 * handleQueryCallFacilityNumbersMessage.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class QueryCallFacilityNumbers extends PaucMessage {
    public QueryCallFacilityNumbers(String messageId) {
        super(messageId);
    }

    public QueryCallFacilityNumbers() {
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
        // Passing this lets the handler receive the concrete class without a cast.
        lHandler.handleQueryCallFacilityNumbersMessage(this);
    }
}

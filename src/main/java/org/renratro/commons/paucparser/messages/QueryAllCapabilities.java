/*
 * Models a request-category query whose only field is a query type. The type is stored as a string
 * in an enumerated-string element and mapped to QueryTypeEnum by constant name in the accessors.
 * notifyHandler routes the message to the handler's all-capabilities method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;

public class QueryAllCapabilities extends PaucMessage {
    public QueryAllCapabilities(String messageId) {
        super(messageId);
    }

    public QueryAllCapabilities() {
    }

    private PullParsableEnumeratedStringType mQueryType = new PullParsableEnumeratedStringType("queryType", true, this,
            QueryTypeEnum.class);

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
        lHandler.handleQueryAllCapabilitiesMessage(this);
    }

    /**
     * This enum is separate from QueryCapability.QueryTypeEnum even though its constants match, so
     * the two types cannot be assigned to each other.
     */
    public enum QueryTypeEnum {
        byMessage,
        byCapability,
        NOT_INITIALIZED
    }

    public QueryTypeEnum getQueryType() {
        // Throws IllegalArgumentException if the stored string matches no constant name exactly
        // (for example, "ByMessage"), and NullPointerException if it is null.
        return QueryTypeEnum.valueOf(mQueryType.getValue());
    }

    public void setQueryType(QueryTypeEnum lQueryType) {
        mQueryType.setValue(lQueryType.toString());
    }
}

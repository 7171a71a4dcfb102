/*
 * Models a request-category query that pairs a free-text query string with a query type. The type
 * is kept as a string in an enumerated-string element and converted by constant name to and from
 * this class's own QueryTypeEnum. notifyHandler dispatches to the capability handler method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class QueryCapability extends PaucMessage {
    public QueryCapability(String messageId) {
        super(messageId);
    }

    public QueryCapability() {
    }

    private PullParsableStringType mQueryString = new PullParsableStringType("queryString", true, this);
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
        lHandler.handleQueryCapabilityMessage(this);
    }

    public String getQueryString() {
        return mQueryString.getValue();
    }

    public void setQueryString(String lQueryString) {
        mQueryString.setValue(lQueryString);
    }

    /**
     * This enum has the same constants as QueryAllCapabilities.QueryTypeEnum but is a distinct
     * type, so values must be converted by name to move between the two.
     */
    public enum QueryTypeEnum {
        byMessage,
        byCapability,
        NOT_INITIALIZED
    }

    public QueryTypeEnum getQueryType() {
        return QueryTypeEnum.valueOf(mQueryType.getValue());
    }

    /**
     * Stores the constant's name; for example, byCapability becomes "byCapability", which
     * getQueryType turns back into the same constant. A null argument throws NullPointerException.
     */
    public void setQueryType(QueryTypeEnum lQueryType) {
        mQueryType.setValue(lQueryType.toString());
    }
}

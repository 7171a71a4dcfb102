/*
 * Query response holding a query string and a queryType that is stored as text and exposed as
 * QueryTypeEnum. It declares its own QueryTypeEnum with the same constants as the one in
 * AllCapabilitiesResponse, but the two are distinct types and do not convert into each other.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class CapabilityResponse extends PaucGenericResponse {
    private PullParsableStringType mQueryString = new PullParsableStringType("queryString", true, this);
    /**
     * The enum class is passed in alongside the wrapper; both fields pass true.
     */
    private PullParsableEnumeratedStringType mQueryType = new PullParsableEnumeratedStringType("queryType", true, this, QueryTypeEnum.class);
    
    public CapabilityResponse(String messageId){
        super(messageId);
    }
    
    public CapabilityResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleCapabilityResponseMessage(this);
    }
    
    public String getQueryString(){
        return mQueryString.getValue();
    }
    
    public void setQueryString(String value){
        mQueryString.setValue(value);
    }
    
    /**
     * valueOf needs an exact constant name: a stored "byMessage" gives byMessage, other text
     * throws IllegalArgumentException, and null throws NullPointerException.
     */
    public QueryTypeEnum getQueryType(){
        return QueryTypeEnum.valueOf(mQueryType.getValue());
    }
    
    public void setQueryType(QueryTypeEnum queryType){
        // Stores the constant name, since toString is not overridden, so getQueryType reads the
        // same constant back; a null argument throws NullPointerException.
        mQueryType.setValue(queryType.toString());
    }

    public enum QueryTypeEnum{
        byMessage,
        byCapability,
        NOT_INITIALIZED,
    }
}

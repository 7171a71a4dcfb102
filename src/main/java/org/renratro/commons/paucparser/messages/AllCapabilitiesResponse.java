/*
 * Query response listing capabilities as repeated string elements, plus a queryType that is stored
 * as a string and exposed as QueryTypeEnum. Only the subcategory is overridden; the category comes
 * from PaucGenericResponse. Callers build the list by calling addNewCapability and filling each
 * returned element.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class AllCapabilitiesResponse extends PaucGenericResponse {
    /**
     * Repeated "capability" elements, each made through the string factory; the third argument is
     * false here, while queryType passes true.
     */
    private MultiElement<PullParsableStringType> mCapabilities = new MultiElement<PullParsableStringType>(
                                    new PullParsableStringType.PullParsableStringTypeFactory(), 
                                    "capability", 
                                    false,
                                    this);
    private PullParsableEnumeratedStringType mQueryType = new PullParsableEnumeratedStringType("queryType", true, this, QueryTypeEnum.class);
    
    public AllCapabilitiesResponse(String messageId){
        super(messageId);
    }
    
    public AllCapabilitiesResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleAllCapabilitiesResponseMessage(this);
    }
    
    public List<PullParsableStringType> getCapabilities(){
        return mCapabilities.getElements();
    }
    
    /**
     * Grows the list by one and returns the new element so the caller can set its value.
     */
    public PullParsableStringType addNewCapability(){
        return mCapabilities.addNewElement();
    }
    
    /**
     * Enum.valueOf needs the exact, case-sensitive constant name: a stored "byCapability" yields
     * byCapability, any other text throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public QueryTypeEnum getQueryType(){
        return QueryTypeEnum.valueOf(mQueryType.getValue());
    }
    
    public void setQueryType(QueryTypeEnum queryType){
        // QueryTypeEnum does not override toString, so this stores the constant name, e.g.
        // byMessage becomes "byMessage", which getQueryType turns back; a null argument throws
        // NullPointerException.
        mQueryType.setValue(queryType.toString());
    }

    /**
     * NOT_INITIALIZED is an ordinary constant, so it too can be stored and read back.
     */
    public enum QueryTypeEnum{
        byMessage,
        byCapability,
        NOT_INITIALIZED,
    }

}

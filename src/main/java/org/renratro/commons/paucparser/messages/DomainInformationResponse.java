/*
 * Reply giving two domain strings, one for instant messaging and one for SIP, each in its own
 * parsable string field with a forwarding getter and setter. The subcategory marks it as a query
 * response, and notifyHandler routes it to the handler's domain information method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class DomainInformationResponse extends PaucGenericResponse {
    /**
     * Both fields use the same constructor shape: a name, a false flag and this message.
     */
    private PullParsableStringType mImDomain = new PullParsableStringType("imDomain", false, this);
    private PullParsableStringType mSipDomain = new PullParsableStringType("sipDomain", false, this);

    public DomainInformationResponse(String messageId) {
        super(messageId);
    }

    public DomainInformationResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleDomainInformationResponseMessage(this);
    }

    public String getImDomain() {
        return mImDomain.getValue();
    }

    public void setImDomain(String value) {
        mImDomain.setValue(value);
    }

    public String getSipDomain() {
        return mSipDomain.getValue();
    }

    public void setSipDomain(String value) {
        mSipDomain.setValue(value);
    }
}

/*
 * Reply listing established calls as zero or more Call entries in a MultiElement built with a Call
 * factory. New entries come from addNewCall and are filled by the caller; getCalls exposes the
 * added or parsed ones. notifyHandler dispatches to the handler's established calls method.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.Call;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class EstablishedCallsResponse extends PaucGenericResponse {
    private MultiElement<Call> mCalls = new MultiElement<Call>(new Call.CallFactory(),
            "call", false, this);

    public EstablishedCallsResponse(String messageId) {
        super(messageId);
    }

    public EstablishedCallsResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleEstablishedCallsResponseMessage(this);
    }

    /**
     * Returns the list the MultiElement holds; there is no setter for it.
     */
    public List<Call> getCalls() {
        return mCalls.getElements();
    }

    public Call addNewCall() {
        return mCalls.addNewElement();
    }
}

/*
 * Query response listing zero or more CallableUserDetails entries in a MultiElement built with
 * that type's factory. Entries are appended with addNewCallableUserDetails and filled by the
 * caller, and getCallableUserDetails exposes them. notifyHandler routes the message to the
 * handler's find users method.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class FindUsersResponse extends PaucGenericResponse {
    private MultiElement<CallableUserDetails> mCallableUserDetails = new MultiElement<CallableUserDetails>(
            new CallableUserDetails.CallableUserDetailsFactory(), "callableUserDetails", false, this);

    public FindUsersResponse(String messageId) {
        super(messageId);
    }

    public FindUsersResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleFindUsersResponseMessage(this);
    }

    /**
     * Although the name reads as singular, it returns the whole list held by the MultiElement.
     */
    public List<CallableUserDetails> getCallableUserDetails() {
        return mCallableUserDetails.getElements();
    }

    public CallableUserDetails addNewCallableUserDetails() {
        return mCallableUserDetails.addNewElement();
    }

}

/*
 * Models a request-category query for conference status. It carries one conference extension
 * string element, which the getter and setter read and write through, and it dispatches itself to
 * the handler's conference-status method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class QueryConferenceStatus extends PaucMessage {
    public QueryConferenceStatus(String messageId) {
        super(messageId);
    }

    public QueryConferenceStatus() {
    }

    /**
     * Built with false as the second argument, unlike the jid element of QueryCurrentLocation,
     * which uses true.
     */
    private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension", false, this);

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
        lHandler.handleQueryConferenceStatusMessage(this);
    }

    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }

    public void setConferenceExtension(String lConferenceExtension) {
        mConferenceExtension.setValue(lConferenceExtension);
    }
}

/*
 * Models a request-category query for a current location, keyed by a jid string held in an element
 * owned by this message. The getter and setter pass through to that element, and notifyHandler
 * routes the message to the location handler method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class QueryCurrentLocation extends PaucMessage {
    public QueryCurrentLocation(String messageId) {
        super(messageId);
    }

    public QueryCurrentLocation() {
    }

    /**
     * Built with true as the second argument, unlike the conferenceExtension element of
     * QueryConferenceStatus.
     */
    private PullParsableStringType mJid = new PullParsableStringType("jid", true, this);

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
        lHandler.handleQueryCurrentLocationMessage(this);
    }

    public String getJid() {
        return mJid.getValue();
    }

    public void setJid(String lJid) {
        mJid.setValue(lJid);
    }
}

/*
 * A Request/ServerAction message carrying a single string field, jid, in a PullParsableStringType
 * wrapper. getJid and setJid unwrap and write the wrapper's value. notifyHandler routes the
 * message to handleRequestStartLocationUpdatesMessage, and RequestStopLocationUpdates has the same
 * shape with a different handler method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class RequestStartLocationUpdates extends PaucMessage {

    // Private Attributes -----------------------------------------------------
    private PullParsableStringType mJid = new PullParsableStringType(
            "jid",
            true,
            this);

    // Public Constructors ----------------------------------------------------

    public RequestStartLocationUpdates(String messageId) {
        super(messageId);
    }

    public RequestStartLocationUpdates() {
    }

    // Implementations of Abstract Methods ------------------------------------

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        // ServerAction rather than Query, which matches the other location-update requests.
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleRequestStartLocationUpdatesMessage(this);
    }

    // Public Methods ---------------------------------------------------------

    public String getJid() {
        // Returns the jid wrapper's current string value.
        return mJid.getValue();
    }

    public void setJid(String value) {
        // Updates the existing wrapper in place.
        mJid.setValue(value);
    }
}

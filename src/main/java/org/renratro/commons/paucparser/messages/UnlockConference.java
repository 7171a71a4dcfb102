/*
 * A server-action request carrying a conference extension string, and notifyHandler routes it to
 * the handler method for unlocking a conference.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class UnlockConference extends PaucMessage {
    private PullParsableStringType mConferenceExtension =
        new PullParsableStringType("conferenceExtension", false, this);

    public UnlockConference(String messageId) {
        super(messageId);
    }

    public UnlockConference() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Has the same single field as UnmuteAllConferenceParticipants, so this handler call is
        // what tells the two requests apart.
        messageHandler.handleUnlockConferenceMessage(this);
    }

    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }

    public void setConferenceExtension(String conferenceExtension) {
        // Writes into the same field object that getConferenceExtension reads.
        mConferenceExtension.setValue(conferenceExtension);
    }
}

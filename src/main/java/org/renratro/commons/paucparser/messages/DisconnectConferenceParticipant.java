/*
 * Request to drop one participant from a conference, holding a conference extension and a
 * participant handle as string fields. It reports category Request and subcategory ServerAction,
 * and notifyHandler sends it to the matching handler method. Accessors forward to the field
 * objects.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class DisconnectConferenceParticipant extends PaucMessage {
    /**
     * Built with false as its flag, while the participant handle below uses true, so the two
     * string fields differ in that setting.
     */
    private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension",
            false, this);
    private PullParsableStringType mParticipantHandle = new PullParsableStringType("participantHandle", 
            true, this);

    public DisconnectConferenceParticipant(String messageId) {
        super(messageId);
    }

    public DisconnectConferenceParticipant() {
        super();
    }

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleDisconnectConferenceParticipantMessage(this);
    }

    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }

    public void setConferenceExtension(String value) {
        mConferenceExtension.setValue(value);
    }

    public String getParticipantHandle() {
        return mParticipantHandle.getValue();
    }

    public void setParticipantHandle(String value) {
        mParticipantHandle.setValue(value);
    }
}

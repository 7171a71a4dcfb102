/*
 * Notification message that pairs a conference extension string with a ConferenceParticipant
 * object. The string is reached through forwarding accessors, while the participant is exposed
 * directly for filling or reading. notifyHandler calls the handler's mute-state method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ConferenceParticipant;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyConferenceParticipantMuteStateChanged extends PaucMessage {
    /**
     * The extension holder gets a false flag, but the participant below gets true, unlike
     * NotifyActiveConferenceTalkerChanged, where both are false.
     */
    private PullParsableStringType mConferenceExtension = 
        new PullParsableStringType("conferenceExtension", false, this);
    private ConferenceParticipant mConferenceParticipant = 
        new ConferenceParticipant("conferenceParticipant", true, this);
    
    public NotifyConferenceParticipantMuteStateChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyConferenceParticipantMuteStateChanged() {
    }
    
    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Notification;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleNotifyConferenceParticipantMuteStateChangedMessage(this);
    }
    
    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }
    
    public void setConferenceExtension(String conferenceExtension) {
        mConferenceExtension.setValue(conferenceExtension);
    }
    
    /**
     * Returns the same live object every time; there is no setter to swap in another participant.
     */
    public ConferenceParticipant getConferenceParticipant() {
        return mConferenceParticipant;
    }
}

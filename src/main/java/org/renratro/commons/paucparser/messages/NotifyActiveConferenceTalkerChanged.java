/*
 * Notification message, reported as category Request with subcategory Notification, that pairs a
 * conference extension string with a ConferenceParticipant object. The string goes through get and
 * set methods that forward to its holder. The participant is exposed as the live object to be
 * filled or read directly, and notifyHandler dispatches to the handler's active-talker method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ConferenceParticipant;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyActiveConferenceTalkerChanged extends PaucMessage {
    private PullParsableStringType mConferenceExtension = 
        new PullParsableStringType("conferenceExtension", false, this);
    /**
     * Both members here get a false flag. The participant is created up front and has no setter,
     * so callers populate it through the getter.
     */
    private ConferenceParticipant mConferenceParticipant = 
        new ConferenceParticipant("conferenceParticipant", false, this);
    
    public NotifyActiveConferenceTalkerChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyActiveConferenceTalkerChanged() {
    }
    
    /**
     * Category stays Request for notifications too; getSubCategory is what tells them apart from
     * ServerAction requests.
     */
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
        handler.handleNotifyActiveConferenceTalkerChangedMessage(this);
    }
    
    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }
    
    public void setConferenceExtension(String conferenceExtension) {
        mConferenceExtension.setValue(conferenceExtension);
    }
    
    public ConferenceParticipant getConferenceParticipant() {
        return mConferenceParticipant;
    }
}

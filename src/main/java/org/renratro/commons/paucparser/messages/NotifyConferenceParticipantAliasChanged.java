/*
 * Notification message that carries one AliasMapping object, built with a true flag and this
 * message. Callers fill or read it through the getter, and notifyHandler dispatches to the
 * handler's participant-alias method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.AliasMapping;

public class NotifyConferenceParticipantAliasChanged extends PaucMessage {
    /**
     * There is no setter, so this instance stays the message's alias mapping for its whole life.
     */
    private AliasMapping mAliasMapping = 
        new AliasMapping("aliasMapping", true, this);
    
    public NotifyConferenceParticipantAliasChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyConferenceParticipantAliasChanged() {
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
        handler.handleNotifyConferenceParticipantAliasChangedMessage(this);
    }
    
    /**
     * Returns the field itself, so edits made through it change the message.
     */
    public AliasMapping getAliasMapping() {
        return mAliasMapping;
    }
}

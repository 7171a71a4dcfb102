/*
 * A server-action request whose only content is an alias mapping object; notifyHandler sends it to
 * the handler method for setting a conference participant alias.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.AliasMapping;

public class SetConferenceParticipantAlias extends PaucMessage {
    /**
     * No setter exists, so the mapping is filled through the instance returned by getAliasMapping.
     */
    private AliasMapping mAliasMapping = new AliasMapping("aliasMapping", true, this);

    public SetConferenceParticipantAlias(String messageId) {
        super(messageId);
    }

    public SetConferenceParticipantAlias() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        messageHandler.handleSetConferenceParticipantAliasMessage(this);
    }

    public AliasMapping getAliasMapping() {
        // Returns the held instance, so changes made through it land in this message.
        return mAliasMapping;
    }
}

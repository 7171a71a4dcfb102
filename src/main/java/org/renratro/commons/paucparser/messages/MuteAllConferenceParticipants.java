/*
 * Request message of the ServerAction kind with one string value, the conference extension, which
 * is read and written through a PullParsableStringType. notifyHandler hands this object to the
 * handler's mute-all method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class MuteAllConferenceParticipants extends PaucMessage {
    /**
     * Built with a false flag, unlike the true flag that the ids in MoveVoicemailToFolder get.
     */
    private PullParsableStringType mConferenceExtension = 
        new PullParsableStringType("conferenceExtension", false, this);
    
    public MuteAllConferenceParticipants(String messageId) {
        super(messageId);
    }
    
    public MuteAllConferenceParticipants() {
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
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleMuteAllConferenceParticipantsMessage(this);
    }
    
    /**
     * Returns whatever the holder's getValue gives back; this class adds no default and no check.
     */
    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }
    
    public void setConferenceExtension(String conferenceExtension) {
        mConferenceExtension.setValue(conferenceExtension);
    }
}

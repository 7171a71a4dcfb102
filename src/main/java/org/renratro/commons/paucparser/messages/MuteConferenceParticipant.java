/*
 * Request message of the ServerAction kind that names one participant handle and a conference
 * extension, both stored in PullParsableStringType holders. The accessors forward straight to the
 * holders, and notifyHandler routes the message to the handler's mute-participant method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class MuteConferenceParticipant extends PaucMessage {
    /**
     * The extension holder takes a false flag, while the handle holder below takes true, so the
     * two strings are constructed differently.
     */
    private PullParsableStringType mConferenceExtension = 
        new PullParsableStringType("conferenceExtension", false, this);
    private PullParsableStringType mParticipantHandle = 
        new PullParsableStringType("participantHandle", true, this);
    
    /**
     * Field initializers run after super(messageId) returns, so the holders do not exist yet while
     * PaucMessage's constructor executes.
     */
    public MuteConferenceParticipant(String messageId) {
        super(messageId);
    }
    
    public MuteConferenceParticipant() {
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
        handler.handleMuteConferenceParticipantMessage(this);
    }
    
    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }
    
    public void setConferenceExtension(String conferenceExtension) {
        mConferenceExtension.setValue(conferenceExtension);
    }
    
    public String getParticipantHandle() {
        return mParticipantHandle.getValue();
    }
    
    /**
     * The argument is passed on to the holder without any null or empty check here.
     */
    public void setParticipantHandle(String participantHandle) {
        mParticipantHandle.setValue(participantHandle);
    }
}

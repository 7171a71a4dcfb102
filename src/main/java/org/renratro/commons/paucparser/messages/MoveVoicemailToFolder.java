/*
 * Request message of the ServerAction kind that names a voicemail and a destination folder, each
 * held in a PullParsableStringType. The setters and getters only forward to those holders'
 * setValue and getValue. notifyHandler passes this object to the handler's move-voicemail method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class MoveVoicemailToFolder extends PaucMessage {
    /**
     * Both string holders get a true flag and a reference to this message; only their names
     * differ.
     */
    private PullParsableStringType mDestinationFolderId = 
        new PullParsableStringType("destinationFolderId", true, this);
    private PullParsableStringType mVoicemailId = 
        new PullParsableStringType("voicemailId", true, this);
    
    public MoveVoicemailToFolder(String messageId) {
        super(messageId);
    }
    
    public MoveVoicemailToFolder() {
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
        // Double dispatch: the handler receives this concrete type, so its move-voicemail method
        // runs without a cast.
        handler.handleMoveVoicemailToFolderMessage(this);
    }
    
    public String getDestinationFolderId() {
        return mDestinationFolderId.getValue();
    }
    
    public void setDestinationFolderId(String destinationFolderId) {
        mDestinationFolderId.setValue(destinationFolderId);
    }
    
    public String getVoicemailId() {
        return mVoicemailId.getValue();
    }
    
    public void setVoicemailId(String voicemailId) {
        mVoicemailId.setValue(voicemailId);
    }
}

/*
 * Notification message that carries two strings, jid and photoHash, each in a
 * PullParsableStringType built with a true flag. The accessors forward to the holders, and
 * notifyHandler sends the message to the handler's avatar-changed method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyAvatarChanged extends PaucMessage {
    private PullParsableStringType mJid = 
        new PullParsableStringType("jid", true, this);
    private PullParsableStringType mPhotoHash = 
        new PullParsableStringType("photoHash", true, this);
    
    public NotifyAvatarChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyAvatarChanged() {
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
        handler.handleNotifyAvatarChangedMessage(this);
    }
    
    /**
     * Returns the holder's current value as given; no lookup or parsing of the jid happens here.
     */
    public String getJid() {
        return mJid.getValue();
    }
    
    public void setJid(String jid) {
        mJid.setValue(jid);
    }
    
    public String getPhotoHash() {
        return mPhotoHash.getValue();
    }
    
    /**
     * The hash text is passed on as is; nothing here computes or verifies it.
     */
    public void setPhotoHash(String photoHash) {
        mPhotoHash.setValue(photoHash);
    }
}

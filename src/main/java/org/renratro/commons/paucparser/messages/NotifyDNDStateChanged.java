/*
 * Notification message with one boolean, DNDOn, kept in a PullParsableBooleanType built with a
 * true flag. The accessors forward to it, and notifyHandler calls the handler's DND-state method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;

public class NotifyDNDStateChanged extends PaucMessage {
    /**
     * Built with the name DNDOn in that exact case, a true flag and this message.
     */
    private PullParsableBooleanType mDNDOn = 
        new PullParsableBooleanType("DNDOn", true, this);
    
    public NotifyDNDStateChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyDNDStateChanged() {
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
        handler.handleNotifyDNDStateChangedMessage(this);
    }
    
    public boolean getDNDOn() {
        return mDNDOn.getValue();
    }
    
    /**
     * The parameter dndOn is passed unchanged to the holder's setValue.
     */
    public void setDNDOn(boolean dndOn) {
        mDNDOn.setValue(dndOn);
    }
}

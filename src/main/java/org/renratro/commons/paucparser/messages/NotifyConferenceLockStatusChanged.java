/*
 * Notification message about a conference lock that holds three values of different kinds: a
 * conference extension string, an isLocked boolean and an int reason, each in its own
 * pull-parsable holder. Every accessor forwards to its holder's getValue or setValue and converts
 * nothing itself. notifyHandler passes the message to the handler's lock-status method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyConferenceLockStatusChanged extends PaucMessage {
    /**
     * Only isLocked gets a true flag; the extension and reason holders get false.
     */
    private PullParsableStringType mConferenceExtension = 
        new PullParsableStringType("conferenceExtension", false, this);
    private PullParsableBooleanType mIsLocked = 
        new PullParsableBooleanType("isLocked", true, this);
    private PullParsableIntType mReason = 
        new PullParsableIntType("reason", false, this);
    
    public NotifyConferenceLockStatusChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyConferenceLockStatusChanged() {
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
        handler.handleNotifyConferenceLockStatusChangedMessage(this);
    }
    
    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }
    
    public void setConferenceExtension(String conferenceExtension) {
        mConferenceExtension.setValue(conferenceExtension);
    }
    
    /**
     * Returns a primitive boolean taken straight from the holder's getValue.
     */
    public boolean getIsLocked() {
        return mIsLocked.getValue();
    }
    
    public void setIsLocked(boolean isLocked) {
        mIsLocked.setValue(isLocked);
    }
    
    /**
     * The reason is a bare int. This class gives its values no meaning and does no range check, so
     * any int, for example 0 or -1, is passed through.
     */
    public int getReason() {
        return mReason.getValue();
    }
    
    public void setReason(int reason) {
        mReason.setValue(reason);
    }
}

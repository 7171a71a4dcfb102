/*
 * Notification message that carries two phone-number strings, cellNumber and homeNumber, each in
 * its own PullParsableStringType holder. The setters and getters forward to those holders, and
 * notifyHandler calls the handler's facility-numbers method with this message.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyCallFacilityNumbersChanged extends PaucMessage {
    /**
     * Both holders get a false flag and a reference to this message.
     */
    private PullParsableStringType mCellNumber = 
        new PullParsableStringType("cellNumber", false, this);
    private PullParsableStringType mHomeNumber = 
        new PullParsableStringType("homeNumber", false, this);
    
    public NotifyCallFacilityNumbersChanged(String messageId) {
        super(messageId);
    }
    
    public NotifyCallFacilityNumbersChanged() {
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
        handler.handleNotifyCallFacilityNumbersChangedMessage(this);
    }
    
    public String getCellNumber() {
        return mCellNumber.getValue();
    }
    
    /**
     * No format check is made on the number; whatever string is given, including null, is handed
     * to the holder.
     */
    public void setCellNumber(String cellNumber) {
        mCellNumber.setValue(cellNumber);
    }
    
    public String getHomeNumber() {
        return mHomeNumber.getValue();
    }
    
    /**
     * Independent of the cell number: setting one leaves the other holder untouched.
     */
    public void setHomeNumber(String homeNumber) {
        mHomeNumber.setValue(homeNumber);
    }
}

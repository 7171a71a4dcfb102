/*
 * Request message carrying an old and a new password as two string fields. It is a ServerAction
 * Request that dispatches to handleChangePasswordMessage, and its getters and setters pass values
 * straight through to the wrappers.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ChangePassword extends PaucMessage {
    /**
     * Both password fields pass true as their second argument.
     */
    private PullParsableStringType mNewPassword = new PullParsableStringType("newPassword", true, this);
    private PullParsableStringType mOldPassword = new PullParsableStringType("oldPassword", true, this);
    
    /**
     * Builds the request by handing the message id to the base class.
     */
    public ChangePassword(String messageId) {
        super(messageId);
    }

    /**
     * Implicitly calls the no-argument PaucMessage constructor; both wrappers are still created.
     */
    public ChangePassword() {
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
        handler.handleChangePasswordMessage(this);
    }
    
    public String getNewPassword(){
        return mNewPassword.getValue();
    }
    
    /**
     * Stores the value as given; nothing here checks it or compares it with the old password.
     */
    public void setNewPassword(String value){
        mNewPassword.setValue(value);
    }
    
    public String getOldPassword(){
        return mOldPassword.getValue();
    }
    
    /**
     * Updates only the old-password wrapper.
     */
    public void setOldPassword(String value){
        mOldPassword.setValue(value);
    }

}

/*
 * Query response holding one ChangePasswordResult object, which is exposed by a getter and filled
 * in place.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ChangePasswordResult;

public class ChangePasswordResponse extends PaucGenericResponse {
    /**
     * Its element name starts with an uppercase letter, unlike most names here; false is passed as
     * its second argument.
     */
    private ChangePasswordResult mChangePasswordResult = new ChangePasswordResult("ChangePasswordResult", false, this);
    
    public ChangePasswordResponse(String messageId){
        super(messageId);
    }
    
    public ChangePasswordResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleChangePasswordResponseMessage(this);
    }
    
    /**
     * Returns the field itself, so changes to it apply to this response.
     */
    public ChangePasswordResult getChangePasswordResult(){
        return mChangePasswordResult;
    }

}

/*
 * A query reply carrying a single imId string held in a parsable field object; notifyHandler
 * routes it to the handler method for this reply type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class SipIdMappingResponse extends PaucGenericResponse {
    /**
     * Created with false as its boolean argument and a reference to this message.
     */
    private PullParsableStringType mImId =
        new PullParsableStringType("imId", false, this);

    public SipIdMappingResponse(String messageId) {
        super(messageId);
    }

    public SipIdMappingResponse() {
        super();
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        messageHandler.handleSipIdMappingResponseMessage(this);
    }

    public String getImId() {
        // Returns whatever the field object holds, whether it was filled by setImId or by other
        // code using the same object.
        return mImId.getValue();
    }

    public void setImId(String imId) {
        mImId.setValue(imId);
    }
}

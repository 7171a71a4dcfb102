/*
 * Request to delete one voicemail, identified by a voicemail id string held in a parsable string
 * field. It reports category Request and subcategory ServerAction, and notifyHandler dispatches it
 * to the handler's delete voicemail method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class DeleteVoicemail extends PaucMessage {
    /**
     * Like every field in these messages, it receives a name string, a flag (true here) and this
     * message at construction.
     */
    private PullParsableStringType mVoicemailId = new PullParsableStringType("voicemailId", true, this);

    public DeleteVoicemail(String messageId) {
        super(messageId);
    }

    public DeleteVoicemail() {
        super();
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
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleDeleteVoicemailMessage(this);
    }

    public String getVoicemailId() {
        return mVoicemailId.getValue();
    }

    public void setVoicemailId(String value) {
        mVoicemailId.setValue(value);
    }

}

/*
 * Request asking the server to remove one roster entry named by a jid string. Its category is
 * Request and its subcategory ServerAction, and notifyHandler passes it to the handler's
 * delete-from-roster method. The jid is the only field and is read and written through forwarding
 * accessors.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class DeleteFromRoster extends PaucMessage {
    private PullParsableStringType mJid = new PullParsableStringType("jid", true, this);

    public DeleteFromRoster(String messageId) {
        super(messageId);
    }

    public DeleteFromRoster() {
        super();
    }

    /**
     * Unlike the responses, a request extends PaucMessage directly and has to supply its own
     * category.
     */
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
        handlerToNotify.handleDeleteFromRosterMessage(this);
    }

    public String getJid() {
        return mJid.getValue();
    }

    public void setJid(String value) {
        mJid.setValue(value);
    }

}

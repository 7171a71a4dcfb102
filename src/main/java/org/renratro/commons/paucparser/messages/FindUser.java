/*
 * Request searching for users that match a pattern string. Unlike the delete and disconnect
 * requests it reports subcategory Query rather than ServerAction, and notifyHandler sends it to
 * the handler's find user method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class FindUser extends PaucMessage {
    /**
     * The pattern is the only field and is built with true as its flag; the accessors forward to
     * it.
     */
    private PullParsableStringType mPatternToFind = new PullParsableStringType("patternToFind", true, this);

    public FindUser(String messageId) {
        super(messageId);
    }

    public FindUser() {
        super();
    }

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Query;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleFindUserMessage(this);
    }

    public String getPatternToFind() {
        return mPatternToFind.getValue();
    }

    public void setPatternToFind(String value) {
        mPatternToFind.setValue(value);
    }

}

/*
 * A server-action request naming the user to stop following, held in a parsable field object, and
 * notifyHandler routes it to the handler method for this request.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class UnfollowUser extends PaucMessage {
    private PullParsableStringType mUserToUnfollow =
        new PullParsableStringType("userToUnfollow", true, this);

    public UnfollowUser(String messageId) {
        super(messageId);
    }

    public UnfollowUser() {
        super();
    }

    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Double dispatch: the handler receives this object through the method written for this
        // request type.
        messageHandler.handleUnfollowUserMessage(this);
    }

    public String getUserToUnfollow() {
        return mUserToUnfollow.getValue();
    }

    public void setUserToUnfollow(String userToUnfollow) {
        // Writes into the same field object that getUserToUnfollow reads.
        mUserToUnfollow.setValue(userToUnfollow);
    }
}

/*
 * Request naming one user to follow, held in a userToFollow string field. It reports category
 * Request and subcategory ServerAction, and notifyHandler dispatches it to the handler's follow
 * user method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class FollowUser extends PaucMessage {
    private PullParsableStringType mUserToFollow = new PullParsableStringType("userToFollow", true, this);

    public FollowUser(String messageId) {
        super(messageId);
    }

    public FollowUser() {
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

    /**
     * Double dispatch: calling this on a message of unknown type reaches the handler method for
     * FollowUser without any type test.
     */
    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleFollowUserMessage(this);
    }

    public String getUserToFollow() {
        return mUserToFollow.getValue();
    }

    public void setUserToFollow(String value) {
        mUserToFollow.setValue(value);
    }

}

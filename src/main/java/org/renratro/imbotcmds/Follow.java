/*
 * Handles QueryFollowedUsers, FollowUser and UnfollowUser for the asking user, whose follow list
 * is kept on m_imUser. The static notifyMoreAvailable builds the NotifyFollowedUserMoreAvailable
 * event for followers. A query lists each followed user name that FullUsers still resolves. A
 * follow or unfollow resolves its target by JID or extension, changes the list and replies. Only
 * if the list changed does it then send a NotifyFollowedUserChanged event to the asking user.
 */
package org.renratro.imbotcmds;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.FollowUser;
import org.renratro.commons.paucparser.messages.FollowedUsersResponse;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.NotifyFollowedUserChanged;
import org.renratro.commons.paucparser.messages.NotifyFollowedUserMoreAvailable;
import org.renratro.commons.paucparser.messages.QueryFollowedUsers;
import org.renratro.commons.paucparser.messages.UnfollowUser;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.messages.complextypes.FollowChangeType.FollowChangeTypeEnum;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.FullUsers;
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.Localizer;

/**
 * Follows and unfollows users and lists the followed ones. The follow list lives on the asking
 * user's IMUser, which also tells the followers when a followed user becomes more available.
 */
public class Follow extends ImbotCommand {
    private PaucMessage m_request;
    /**
     * The IMUser whose follow list is read and changed; in notifyMoreAvailable it is the follower.
     */
    private IMUser m_imUser;

    public Follow(FullUser user, Localizer localizer, PaucMessage request, IMUser imUser) {
        super(user, localizer, true);
        m_request = request;
        m_imUser = imUser;
    }

    public void process(Chat chat) {
        if (m_request instanceof QueryFollowedUsers) {
            FollowedUsersResponse resp = new FollowedUsersResponse(m_request.getId());
            for (String userName : m_imUser.getFollowedUsers()) {
                // Names that no longer resolve to a user are skipped instead of failing the query.
                FullUser followed = FullUsers.update().isValidUser(userName);
                if (followed != null) {
                    setUserDetails(followed, resp.addNewCallableUserDetails());
                }
            }
            resp.setResponseCode(200);
            sendResponse(chat, resp);
            return;
        }
        // Any request that is neither a query nor a FollowUser is taken as UnfollowUser.
        boolean follow = m_request instanceof FollowUser;
        String who = follow ? ((FollowUser) m_request).getUserToFollow() : ((UnfollowUser) m_request).getUserToUnfollow();
        // A JID, bare or with a resource, or an extension
        FullUser target = who.contains("@") ? IMBot.findUser(who) : FullUsers.update().isValidUser(who);
        GenericResponse resp = new GenericResponse(m_request.getId());
        // follow and unfollow report whether the list changed. They are called only for a resolved
        // target and keyed by its user name, so JID and extension requests reach the same entry.
        boolean changed = target != null
                && (follow ? m_imUser.follow(target.getUserName()) : m_imUser.unfollow(target.getUserName()));
        // A follow of a user already followed still answers 200, while an unfollow of a user not
        // followed answers 404.
        if (target == null) {
            resp.setResponseCode(404);
            resp.setResponseDetails("User " + who + " not found.");
        } else if (!follow && !changed) {
            resp.setResponseCode(404);
            resp.setResponseDetails("User " + who + " is not followed.");
        } else {
            resp.setResponseCode(200);
        }
        sendResponse(chat, resp);
        // The event goes to m_user, the asking user, not to the target, and is marked added or
        // removed to match the request.
        if (changed) {
            NotifyFollowedUserChanged notification = new NotifyFollowedUserChanged();
            setUserDetails(target, notification.getCallableUserDetails());
            notification.getFollowChangeType().setFollowChangeType(
                    follow ? FollowChangeTypeEnum.added : FollowChangeTypeEnum.removed);
            IMBot.sendEvent(m_user, notification);
        }
    }

    /**
     * Adapts a FullUser to the DirUser form that the inherited setUserDetails fills from: display
     * name and extension.
     */
    private void setUserDetails(FullUser user, CallableUserDetails details) {
        setUserDetails(new DirUser(user.getDisplayName(), user.getUserName()), details);
    }

    /**
     * Tells the follower's client that a followed user became more available.
     * @param state the localizer key of what the user became: "idle" when the last call ended,
     *        else the presence in lower case
     */
    public static void notifyMoreAvailable(IMUser follower, FullUser followed, String state) {
        // A command is built only to reach localize and setUserDetails in the follower's own
        // locale; its request is null, as process is not called on it.
        Follow cmd = new Follow(follower.getUser(), new Localizer(follower.getUser().getLocale()), null, follower);
        NotifyFollowedUserMoreAvailable notification = new NotifyFollowedUserMoreAvailable();
        cmd.setUserDetails(followed, notification.getCallableUserDetails());
        // String.format fills the localized followed_more_available pattern with the display name
        // first and the localized state second.
        notification.setEventDescription(String.format(cmd.localize("followed_more_available"),
                followed.getDisplayName(), cmd.localize(state)));
        IMBot.sendEvent(follower.getUser(), notification);
    }
}

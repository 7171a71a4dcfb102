package org.renratro.imbotcmds;

import java.util.Collection;
import java.util.Vector;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.messages.FindUser;
import org.renratro.commons.paucparser.messages.FindUsersResponse;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.FullUsers;
import org.renratro.sipximbot.Localizer;

/**
 * Answers FindUser with the users whose name or number matches the pattern.
 */
public class Find extends ImbotCommand {
    private FindUser m_request;

    public Find(FullUser user, Localizer localizer, FindUser request) {
        super(user, localizer, true);
        m_request = request;
    }

    public void process(Chat chat) {
        String pattern = m_request.getPatternToFind();
        Vector<DirUser> found = findByName(pattern);
        // A number matches the users whose extension contains it, e.g. "20" finds 201 and 202.
        Collection<FullUser> users = FullUsers.getUsers();
        if (isANumber(pattern) && users != null) {
            String digits = pattern.replaceAll("[^0-9*#+]", "");
            for (FullUser user : users) {
                if (user.getUserName().contains(digits) && !user.getDisplayName().toLowerCase()
                        .contains(pattern.trim().toLowerCase())) {
                    found.add(new DirUser(user.getDisplayName(), user.getUserName()));
                }
            }
        }
        FindUsersResponse resp = new FindUsersResponse(m_request.getId());
        for (DirUser dirUser : found) {
            setUserDetails(dirUser, resp.addNewCallableUserDetails());
        }
        if (found.isEmpty()) {
            resp.setResponseCode(404);
            resp.setResponseDetails(localize("no_matches"));
        } else {
            resp.setResponseCode(200);
        }
        sendResponse(chat, resp);
    }
}

/*
 * Looks up users for a FindUser pattern and sends one FindUsersResponse. A name pattern goes
 * through findByName, while a numeric one is matched as a substring of each user's extension. An
 * empty result is answered 404 with the localized no_matches text, anything else 200.
 */
package org.renratro.imbotcmds;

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
        Vector<DirUser> found;
        // isANumber decides the branch; a pattern it rejects is searched by name only.
        if (!isANumber(pattern)) {
            found = findByName(pattern);
        } else {
            // A number matches the users whose extension contains it, e.g. "20" finds 201 and 202.
            found = new Vector<DirUser>();
            // Keeps only digits, *, # and +, so "20-1" is searched as "201".
            String digits = pattern.replaceAll("[^0-9*#+]", "");
            FullUsers.update();
            for (FullUser user : FullUsers.getUsers()) {
                if (user.getUserName().contains(digits)) {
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

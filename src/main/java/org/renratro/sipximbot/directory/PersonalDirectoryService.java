/*
 * Declares the one operation that syncs a user's personal-directory roster.
 */
package org.renratro.sipximbot.directory;

import org.renratro.sipximbot.FullUser;

public interface PersonalDirectoryService {
	public void syncPersonalDirectoryForRoster(FullUser user);
}

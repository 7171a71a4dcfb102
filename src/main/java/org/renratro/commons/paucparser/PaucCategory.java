package org.renratro.commons.paucparser;

/**
 * Category written in a message's cat attribute. Notifications report Request as well; their
 * sub-category tells them apart.
 */
public enum PaucCategory {
	/**
	 * Written by constant name into the cat attribute, so renaming a constant changes the XML.
	 */
	Request,
	Response,
	Notification
}

package org.renratro.sipximbot;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The bot's texts in the user's language, from the bundle org/renratro/sipximbot/imbot*.properties.
 */
public class Localizer {
    private ResourceBundle m_bundle;

    /**
     * @param locale the user's locale; null means the default locale
     */
    public Localizer(Locale locale) {
        // getBundle falls back through the locale chain to the base bundle and throws
        // MissingResourceException if none exists.
        m_bundle = ResourceBundle.getBundle("org.renratro.sipximbot.imbot",
                locale == null ? Locale.getDefault() : locale);
    }

    public String localize(String key) {
        // Throws MissingResourceException for a key that is not in the bundle.
        return m_bundle.getString(key);
    }
}

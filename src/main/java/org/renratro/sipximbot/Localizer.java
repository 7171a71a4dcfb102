package org.renratro.sipximbot;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The bot's texts in the user's language, from the bundle org/renratro/sipximbot/imbot*.properties.
 * A key without a text reads as the key itself.
 */
public class Localizer {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
    public static final String BUNDLE = "org.renratro.sipximbot.imbot";

    private ResourceBundle m_bundle;

    /**
     * @param locale the user's locale; null means the default locale
     */
    public Localizer(Locale locale) {
        try {
            m_bundle = ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale);
        } catch (MissingResourceException e) {
            LOG.error("Localizer: no bundle " + BUNDLE);
        }
    }

    public String localize(String key) {
        if (m_bundle != null && key != null && m_bundle.containsKey(key)) {
            return m_bundle.getString(key);
        }
        return key;
    }
}

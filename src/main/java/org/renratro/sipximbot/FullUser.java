/*
 * Turns one user element's attribute map into a user object, filling in defaults for identity,
 * jabber id and display name, and parsing locale, flags and web collaboration state once, at
 * construction. Fields read from the file only have getters, except the cell and home numbers,
 * which setters can overwrite. The DND and twinning fields start false or null and change only
 * through setters. copyRuntimeStateTo moves them onto the replacement object that FullUsers builds
 * when the user's entry changes.
 */
package org.renratro.sipximbot;

import java.util.Locale;
import java.util.Map;

import org.renratro.commons.userdb.User;

/**
 * A user as read from the users file (see FullUsers), plus the runtime state the bot writes onto it
 * (DND, twinning, cell/home numbers reported by the switch). Equality is identity: FullUsers keeps
 * the same instance for a user whose entry did not change.
 */
public class FullUser extends User {

    public enum WebCollaborationState {
        ENABLED, DISABLED, NOT_CONFIGURED
    }

    private String m_jid;
    private String m_jabberId;
    private String m_displayName;
    private String m_confNum;
    private String m_confName;
    private String m_confPin;
    private String m_confChairPin;
    private String m_cellNum;
    private String m_homeNum;
    private String m_emailAddress;
    private Locale m_locale;
    private String m_photoHash;
    private String m_profile;
    private boolean m_mobility;
    private boolean m_power;
    /**
     * Stays NOT_CONFIGURED when the entry has no webconf attribute or its value names no constant.
     */
    private WebCollaborationState m_webconfAllowed = WebCollaborationState.NOT_CONFIGURED;

    // runtime state, not in the users file
    private volatile boolean m_dnd;
    /**
     * Volatile because setters and readers can run on different threads without a shared lock;
     * each field is visible on its own, but a group of related writes is not seen as one step.
     */
    private volatile boolean m_twinningAllowed;
    private volatile boolean m_twinningEnabled;
    private volatile String m_twinningPhoneNumber;
    private volatile boolean m_twinningInitialized;

    /**
     * Builds a user from the attributes of its element in the users file. The identity defaults to
     * "userName@sipxchangeDomainName", the jabber id to the user part of jid (else the user name),
     * the display name to the user name.
     */
    FullUser(Map<String, String> attrs, String domain) {
        m_userName = attrs.get("userName");
        m_identity = attrs.get("identity");
        // A missing identity, or one without '@', is rebuilt; with userName "201" and domain
        // "localhost", identity "201" becomes "201@localhost". FullUsers.readEntries skips entries
        // without userName, so userName is set here.
        if (m_identity == null || m_identity.indexOf('@') < 0) {
            m_identity = m_userName + "@" + domain;
        }
        m_jid = attrs.get("jid");
        m_jabberId = attrs.get("jabberId");
        if (m_jabberId == null) {
            // Takes the text before the first '@', so jid "alice@localhost" gives "alice"; a jid
            // without '@' is used whole.
            m_jabberId = m_jid != null ? m_jid.split("@")[0] : m_userName;
        }
        m_displayName = attrs.get("displayName");
        if (m_displayName == null) {
            m_displayName = m_userName;
        }
        m_confNum = attrs.get("confNum");
        m_confName = attrs.get("confName");
        m_confPin = attrs.get("confPin");
        m_confChairPin = attrs.get("confChairPin");
        m_cellNum = attrs.get("cellNum");
        m_homeNum = attrs.get("homeNum");
        m_emailAddress = attrs.get("emailAddress");
        String locale = attrs.get("locale");
        if (locale != null) {
            // Underscores become hyphens so that a Java-style value such as "en_US" is read as the
            // language tag "en-US".
            m_locale = Locale.forLanguageTag(locale.replace('_', '-'));
        }
        m_photoHash = attrs.get("photoHash");
        m_profile = attrs.get("profile");
        // True only for "true" in any letter case; a missing attribute gives false.
        m_mobility = Boolean.parseBoolean(attrs.get("mobility"));
        m_power = Boolean.parseBoolean(attrs.get("power"));
        String webconf = attrs.get("webconf");
        if (webconf != null) {
            try {
                // Upper-casing lets "enabled" match ENABLED; unknown values fall to the catch.
                m_webconfAllowed = WebCollaborationState.valueOf(webconf.toUpperCase());
            } catch (IllegalArgumentException e) {
                m_webconfAllowed = WebCollaborationState.NOT_CONFIGURED;
            }
        }
    }

    /**
     * Carries the runtime state over to the object that replaces this one after its entry changed.
     */
    void copyRuntimeStateTo(FullUser other) {
        // Only the runtime fields are copied; cell and home numbers on the new object come from
        // its new entry, so values set through setCellNum or setHomeNum are not carried over.
        other.m_dnd = m_dnd;
        other.m_twinningAllowed = m_twinningAllowed;
        other.m_twinningEnabled = m_twinningEnabled;
        other.m_twinningPhoneNumber = m_twinningPhoneNumber;
        other.m_twinningInitialized = m_twinningInitialized;
    }

    public String getjid() {
        return m_jid;
    }

    public String getJabberId() {
        return m_jabberId;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public String getConfNum() {
        return m_confNum;
    }

    public String getConfName() {
        return m_confName;
    }

    public String getConfPin() {
        return m_confPin;
    }

    public String getConfChairPin() {
        return m_confChairPin;
    }

    public String getCellNum() {
        return m_cellNum;
    }

    public void setCellNum(String cellNum) {
        m_cellNum = cellNum;
    }

    public String getHomeNum() {
        return m_homeNum;
    }

    public void setHomeNum(String homeNum) {
        m_homeNum = homeNum;
    }

    public String getEmailAddress() {
        return m_emailAddress;
    }

    public Locale getLocale() {
        return m_locale;
    }

    public String getPhotoHash() {
        return m_photoHash;
    }

    public String getProfile() {
        return m_profile;
    }

    public boolean hasMobility() {
        return m_mobility;
    }

    public boolean hasPower() {
        return m_power;
    }

    public WebCollaborationState getWebconfAllowed() {
        return m_webconfAllowed;
    }

    public boolean isDNDOn() {
        return m_dnd;
    }

    public void setDND(boolean dnd) {
        m_dnd = dnd;
    }

    public boolean isTwinningAllowed() {
        return m_twinningAllowed;
    }

    public void setTwinningAllowed(boolean allowed) {
        m_twinningAllowed = allowed;
    }

    public boolean isTwinningEnabled() {
        return m_twinningEnabled;
    }

    public void setTwinningEnabled(boolean enabled) {
        m_twinningEnabled = enabled;
    }

    public String getTwinningPhoneNumber() {
        return m_twinningPhoneNumber;
    }

    public void setTwinningPhoneNumber(String number) {
        m_twinningPhoneNumber = number;
    }

    public boolean isTwinningInitialied() {
        return m_twinningInitialized;
    }

    /**
     * There is no way to clear this flag once it is set; it only passes to a replacement object
     * through copyRuntimeStateTo.
     */
    public void setTwinningInitialized() {
        m_twinningInitialized = true;
    }
}

package org.renratro.sipximbot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renratro.imbotcmds.OutlookContacts;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The table of users, read from the users file (ImbotConfiguration.getUsersFile()):
 * <pre>
 * &lt;users&gt;
 *   &lt;user userName="201" identity="201@localhost" jid="alice@localhost" displayName="Alice Able"
 *         confNum="6201" confName="alice_conf" cellNum="..." homeNum="..." emailAddress="..."
 *         locale="en" power="true" webconf="ENABLED"/&gt;
 * &lt;/users&gt;
 * </pre>
 * One attribute per FullUser field (see the FullUser constructor). Each table is fixed once built;
 * update() re-reads the file when its time stamp or size changed and, when an entry was added,
 * changed or removed, replaces the current table by a new one. Users whose entry is unchanged keep
 * their FullUser object (runtime state such as DND lives on it); a changed user gets a new object
 * carrying the old one's runtime state and is handed to its IM session. WebconfServer and
 * OutlookContacts are told about added, changed and removed users, but not about the first table
 * (they load all users themselves).
 */
public class FullUsers {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    /**
     * Volatile so getUsers and getFullUsers read it without the lock; the other statics are only
     * touched while holding the class lock.
     */
    private static volatile FullUsers s_current = null;
    private static volatile boolean s_initialized = false;
    private static String s_path = null;
    private static long s_lastModified = -1;
    private static long s_length = -1;

    /** user name -> user, in file order */
    private final Map<String, FullUser> m_users;
    /** user name -> the attributes its FullUser was built from */
    private final Map<String, Map<String, String>> m_entries;

    private FullUsers(Map<String, FullUser> users, Map<String, Map<String, String>> entries) {
        // Unmodifiable, so the collection getUsers hands out cannot change the table.
        m_users = Collections.unmodifiableMap(users);
        m_entries = entries;
    }

    public static FullUsers update() {
        return update(false);
    }

    /**
     * @param force re-read the file even when its time stamp and size are unchanged
     */
    public static FullUsers update(boolean force) {
        List<FullUser> added = new ArrayList<FullUser>();
        List<FullUser> changed = new ArrayList<FullUser>();
        List<FullUser> removed = new ArrayList<FullUser>();
        boolean notify;
        FullUsers result;
        synchronized (FullUsers.class) {
            String path = ImbotConfiguration.get().getUsersFile();
            File file = new File(path);
            long modified = file.lastModified();
            long length = file.length();
            // A change is seen only through path, time stamp or size; an edit that keeps both time
            // stamp and size needs force.
            if (s_current != null && !force && path.equals(s_path)
                    && modified == s_lastModified && length == s_length) {
                return s_current;
            }
            // Recorded before reading, so a file that fails to read is not tried again until it
            // changes or force is given.
            s_path = path;
            s_lastModified = modified;
            s_length = length;
            Map<String, Map<String, String>> entries = readEntries(file);
            // An unreadable file keeps the last table. The very first time it yields an empty
            // table, but s_initialized is not set on this path.
            if (entries == null) {
                if (s_current == null) {
                    s_current = new FullUsers(new LinkedHashMap<String, FullUser>(),
                            new HashMap<String, Map<String, String>>());
                }
                return s_current;
            }
            FullUsers old = s_current;
            // The first table notifies nobody.
            notify = old != null;
            String domain = ImbotConfiguration.get().getSipxchangeDomainName();
            Map<String, FullUser> users = new LinkedHashMap<String, FullUser>();
            for (Map.Entry<String, Map<String, String>> entry : entries.entrySet()) {
                String name = entry.getKey();
                FullUser oldUser = old == null ? null : old.m_users.get(name);
                // Every attribute is compared, in any order; a change to any attribute, even one
                // FullUser ignores, gives the user a new object.
                if (oldUser != null && entry.getValue().equals(old.m_entries.get(name))) {
                    users.put(name, oldUser);
                    continue;
                }
                FullUser user = new FullUser(entry.getValue(), domain);
                users.put(name, user);
                if (oldUser == null) {
                    added.add(user);
                } else {
                    oldUser.copyRuntimeStateTo(user);
                    changed.add(user);
                }
            }
            if (old != null) {
                for (FullUser oldUser : old.m_users.values()) {
                    if (!users.containsKey(oldUser.getUserName())) {
                        removed.add(oldUser);
                    }
                }
            }
            // With no change the old table object stays current, even though the file was re-read.
            if (old == null || !added.isEmpty() || !changed.isEmpty() || !removed.isEmpty()) {
                s_current = new FullUsers(users, entries);
                LOG.info("FullUsers: read " + users.size() + " users from " + path + " (added "
                        + added.size() + ", changed " + changed.size() + ", removed " + removed.size() + ")");
            }
            s_initialized = true;
            result = s_current;
        }
        // told outside the lock: these may talk to their servers
        if (notify && (!added.isEmpty() || !changed.isEmpty() || !removed.isEmpty())) {
            // Removed users are handled first, then changed, then added.
            OutlookContacts outlookContacts = OutlookContacts.getInstance();
            for (FullUser user : removed) {
                WebconfServer.delUser(user);
                outlookContacts.removeListener(user);
            }
            for (FullUser user : changed) {
                // The IM session switches to the new object, which carries the old one's runtime
                // state.
                IMUser imUser = IMBot.getIMUser(user);
                if (imUser != null) {
                    imUser.setUser(user);
                }
                WebconfServer.updUser(user);
                outlookContacts.updateListener(user);
            }
            for (FullUser user : added) {
                WebconfServer.addUser(user);
                outlookContacts.updateListener(user);
            }
            // the MCU's users, terminals and rooms follow (its sync ends with update(true), which finds no change)
            if (ScopiaServer.usingScopiaMcu()) {
                ScopiaServer.uploadScopiaMCU();
            }
        }
        return result;
    }

    /**
     * @return user name -> attributes of each user element, or null when the file can't be read
     */
    private static Map<String, Map<String, String>> readEntries(File file) {
        NodeList nodes;
        try {
            // The file is decoded as UTF-8; a null node list means the XML could not be parsed.
            nodes = RestXmlParser.getNodelistFromXML(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), "user");
        } catch (IOException e) {
            LOG.error("FullUsers: cannot read users file " + file + ": " + e);
            return null;
        }
        if (nodes == null) {
            LOG.error("FullUsers: users file " + file + " is not well-formed XML");
            return null;
        }
        Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();
        for (int i = 0; i < nodes.getLength(); i++) {
            NamedNodeMap attributes = nodes.item(i).getAttributes();
            Map<String, String> attrs = new HashMap<String, String>();
            for (int j = 0; j < attributes.getLength(); j++) {
                Node attribute = attributes.item(j);
                attrs.put(attribute.getNodeName(), attribute.getNodeValue());
            }
            String name = attrs.get("userName");
            // Elements without a userName are skipped. With two elements of the same userName, the
            // later attributes win but the user keeps the earlier position.
            if (name == null || name.length() == 0) {
                LOG.error("FullUsers: user without userName in " + file);
                continue;
            }
            entries.put(name, attrs);
        }
        return entries;
    }

    /**
     * @return the user with this user name (extension), or null
     */
    public FullUser isValidUser(String userName) {
        if (userName == null) {
            return null;
        }
        // Exact match on the user name only.
        return m_users.get(userName);
    }

    /**
     * @return the users of the current table, null before the first update()
     */
    public static Collection<FullUser> getUsers() {
        FullUsers current = s_current;
        // A read-only view of one table; a later update replaces the table, so this view never
        // changes.
        return current == null ? null : current.m_users.values();
    }

    /**
     * @return the current table, null before the first update()
     */
    public static FullUsers getFullUsers() {
        return s_current;
    }

    /**
     * @return true once the users file has been read
     */
    public static boolean isInitialized() {
        return s_initialized;
    }
}

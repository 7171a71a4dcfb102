// Stand-in for the one-X portal server (helper of OneXPortalStub): the PBX it keeps in memory. Loaded from the
// data file (stubs/onex-data.xml, described in its header): the users with their settings, voicemail messages,
// personal contacts and call logs, the voicemail folders, the system directory, the portal account and the
// password rules; plus the calls, conferences and voicemail recordings in progress. Records are kept as the
// attribute maps of the data file and changed in place.
package org.renratro.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.avaya.common.csta.extensions.ConferenceParticipantInfo;

class OneXPbx {
    final Map<String, String> m_settings;
    final Map<String, String> m_login;
    final Map<String, String> m_passwordRules;
    final Pattern m_externalNumbers;
    final List<String> m_folders = new ArrayList<String>();
    final Map<String, User> m_users = new LinkedHashMap<String, User>();
    final List<Map<String, String>> m_directory = new ArrayList<Map<String, String>>();
    final Map<String, Call> m_calls = new LinkedHashMap<String, Call>();
    // conferences in progress by id
    final Map<String, Conference> m_conferences = new LinkedHashMap<String, Conference>();
    // voicemail being left, by mailbox: callingDevice, callerName, external, crossRef
    final Map<String, Map<String, String>> m_leaving = new TreeMap<String, Map<String, String>>();
    private int m_nextId = 1000;

    static class User {
        final Map<String, String> m_attrs;
        final Map<Long, Map<String, String>> m_messages = new TreeMap<Long, Map<String, String>>();
        final Map<Long, Map<String, String>> m_contacts = new TreeMap<Long, Map<String, String>>();
        final Map<Long, Map<String, String>> m_callLog = new TreeMap<Long, Map<String, String>>();

        User(Map<String, String> attrs) {
            m_attrs = attrs;
        }

        String get(String name) {
            String value = m_attrs.get(name);
            return value == null ? "" : value;
        }

        boolean is(String name) {
            return Boolean.parseBoolean(m_attrs.get(name));
        }

        String ext() {
            return get("ext");
        }
    }

    /** One party of a call: a user, a conference, voicemail, or a number outside the users. */
    static class Party {
        String m_number;
        String m_name = "";
        boolean m_external;
        User m_user;
        User m_confOwner;
    }

    static class Call {
        String m_id;
        String m_agent;
        Party m_calling;
        Party m_called;
        String m_subject = "";
        long m_start = System.currentTimeMillis();
        String m_recordedBy;
        Conference m_conference;
    }

    static class Conference {
        String m_id;
        String m_name;
        String m_number;
        boolean m_locked;
        final Map<String, ConferenceParticipantInfo> m_members = new LinkedHashMap<String, ConferenceParticipantInfo>();
    }

    OneXPbx(File dataFile) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(dataFile).getDocumentElement();
        m_settings = attrs(root);
        m_externalNumbers = Pattern.compile(m_settings.get("externalNumbers"));
        m_login = attrs(child(root, "portalLogin"));
        m_passwordRules = attrs(child(root, "passwordRules"));
        for (Element folder : children(root, "folder")) {
            m_folders.add(folder.getAttribute("name"));
        }
        for (Element element : children(root, "user")) {
            User user = new User(attrs(element));
            fill(user.m_messages, element, "message");
            fill(user.m_contacts, element, "contact");
            fill(user.m_callLog, element, "callLog");
            m_users.put(user.ext(), user);
        }
        for (Element entry : children(root, "directoryEntry")) {
            m_directory.add(attrs(entry));
        }
    }

    String newId() {
        return String.valueOf(m_nextId++);
    }

    User user(String number) {
        return number == null ? null : m_users.get(number.split("@")[0]);
    }

    /** The user whose IPO user name (or jid user part) is this name; '_' and ' ' count as the same. */
    User userByName(String name) {
        for (User user : m_users.values()) {
            if (name != null && user.get("name").replace(' ', '_').equalsIgnoreCase(name.replace(' ', '_'))) {
                return user;
            }
        }
        return null;
    }

    Conference conference(String idOrNumber) {
        for (Conference conf : m_conferences.values()) {
            if (conf.m_id.equals(idOrNumber) || idOrNumber.equals(conf.m_number)) {
                return conf;
            }
        }
        return null;
    }

    /** The party a number reaches, or null when the number reaches nobody. */
    Party party(String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        Party party = new Party();
        party.m_number = number.split("@")[0];
        party.m_user = user(party.m_number);
        if (party.m_user != null) {
            party.m_name = party.m_user.get("fullName");
            return party;
        }
        for (User user : m_users.values()) {
            if (party.m_number.equals(user.m_attrs.get("confNum"))) {
                party.m_confOwner = user;
                party.m_name = user.get("confName");
                return party;
            }
        }
        if (party.m_number.equals(m_settings.get("voicemailNumber"))) {
            party.m_name = "Voicemail";
            return party;
        }
        party.m_external = m_externalNumbers.matcher(party.m_number).matches();
        for (Map<String, String> entry : m_directory) {
            if (party.m_number.equals(entry.get("primaryPhone"))) {
                party.m_name = (entry.get("firstName") + " " + entry.get("lastName")).trim();
                return party;
            }
        }
        return party.m_external ? party : null;
    }

    /** The party a number reaches, or an outside party of that number. */
    Party partyOrNumber(String number) {
        Party party = party(number);
        if (party == null) {
            party = new Party();
            party.m_number = number == null ? "" : number.split("@")[0];
            party.m_external = true;
        }
        return party;
    }

    /** The calls a device takes part in (as caller, called party or the agent that placed it). */
    List<Call> callsOf(String ext) {
        List<Call> calls = new ArrayList<Call>();
        for (Call call : m_calls.values()) {
            if (call.m_calling.m_number.equals(ext) || call.m_called.m_number.equals(ext) || ext.equals(call.m_agent)) {
                calls.add(call);
            }
        }
        return calls;
    }

    static long nextKey(Map<Long, ?> map) {
        return map.isEmpty() ? 1 : ((TreeMap<Long, ?>) map).lastKey() + 1;
    }

    static XMLGregorianCalendar time(String iso) throws Exception {
        if (iso == null || iso.length() == 0) {
            GregorianCalendar now = new GregorianCalendar();
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(now);
        }
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(iso);
    }

    private static void fill(Map<Long, Map<String, String>> records, Element parent, String name) {
        for (Element element : children(parent, name)) {
            records.put(Long.valueOf(element.getAttribute("id")), attrs(element));
        }
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("data file lacks <" + name + ">");
        }
        return found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && node.getNodeName().equals(name)) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static Map<String, String> attrs(Element element) {
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        NamedNodeMap nodes = element.getAttributes();
        for (int i = 0; i < nodes.getLength(); i++) {
            attrs.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
        }
        return attrs;
    }
}

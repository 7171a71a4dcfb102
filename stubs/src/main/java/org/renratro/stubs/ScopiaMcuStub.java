// Stand-in for the Scopia MCU's XML API (the TCP interface on port 3336 that ScopiaServer uses): users, terminals,
// virtual rooms, conferences and participants kept in memory, answered per request, with notifications sent on the
// connections that registered for them. Written from ScopiaServer's requests and reads, not from the vendor's API.
package org.renratro.stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ScopiaMcuStub {
    private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>";
    private static final String END = "</MCU_XML_API>";
    private static final String IN_SESSION = "IN_SESSION";

    /** A request the MCU refuses; the code goes out as ReturnValue. */
    private static class McuError extends Exception {
        McuError(String code) {
            super(code);
        }
    }

    /** A user, terminal or virtual room: its id and the plain fields it was given. */
    private static class Rec {
        String m_id;
        Map<String, String> m_fields = new LinkedHashMap<String, String>();
        long m_afterLeft = -1;
    }

    private static class Part {
        String m_pid;
        String m_name;
        String m_dialStr;
        Set<String> m_muted = new HashSet<String>();
    }

    private static class Conf {
        String m_gid;
        String m_number;
        String m_subject;
        long m_afterLeft = -1;
        boolean m_frozen = false;
        String m_speaker;
        Map<String, Part> m_parts = new LinkedHashMap<String, Part>();
        ScheduledFuture<?> m_ending;
    }

    /** One client connection; the notification types it registered for, if any. */
    private static class Conn {
        Socket m_socket;
        OutputStream m_out;
        volatile Set<String> m_types = new HashSet<String>();

        synchronized void send(String doc) {
            try {
                m_out.write(doc.getBytes(StandardCharsets.UTF_8));
                m_out.flush();
            } catch (IOException e) {
            }
        }
    }

    private final ServerSocket m_server;
    private final ScheduledExecutorService m_notifier = Executors.newSingleThreadScheduledExecutor();
    private final List<Conn> m_conns = new CopyOnWriteArrayList<Conn>();
    private int m_lastId = 1000;
    private final Map<String, Rec> m_users = new LinkedHashMap<String, Rec>();
    private final Map<String, Rec> m_terminals = new LinkedHashMap<String, Rec>();
    private final Map<String, Rec> m_rooms = new LinkedHashMap<String, Rec>();
    private final Map<String, String> m_templates = new LinkedHashMap<String, String>();
    private final Map<String, Conf> m_confs = new LinkedHashMap<String, Conf>();

    private ScopiaMcuStub(int port) throws IOException {
        m_server = new ServerSocket(port);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "ScopiaMcuStub-" + port);
        acceptor.start();
    }

    public static ScopiaMcuStub start(int port) throws IOException {
        return new ScopiaMcuStub(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3336;
        start(port);
        System.out.println("Scopia MCU stand-in listening on port " + port);
    }

    public void stop() {
        try {
            m_server.close();
        } catch (IOException e) {
        }
        for (Conn c : m_conns) {
            close(c);
        }
        m_notifier.shutdownNow();
    }

    // ---- What happens on the MCU by itself, outside the bot (driven by the tests) ----

    /** A caller at dialStr dials the conference or virtual room number; returns the new participant's PID. */
    public synchronized String dialIn(String number, String dialStr) {
        Conf conf = confByNumber(number);
        if (conf == null) {
            Rec room = null;
            for (Rec r : m_rooms.values()) {
                if (number.equals(r.m_fields.get("Number"))) room = r;
            }
            if (room == null) throw new IllegalArgumentException("no virtual room " + number);
            conf = newConference(number, room.m_fields.get("Name"), room.m_afterLeft);
        }
        if (conf.m_frozen) throw new IllegalStateException("conference " + number + " is locked");
        return join(conf, dialStr).m_pid;
    }

    /** The participant hangs up. */
    public synchronized void leave(String pid) {
        Conf conf = confOfPart(pid);
        if (conf == null) throw new IllegalArgumentException("no participant " + pid);
        disconnect(conf, pid);
    }

    /** The participant starts talking and becomes the conference's speaker. */
    public synchronized void talk(String pid) {
        Conf conf = confOfPart(pid);
        if (conf == null) throw new IllegalArgumentException("no participant " + pid);
        if (!pid.equals(conf.m_speaker)) {
            conf.m_speaker = pid;
            notify("New_Speaker_Notification", el("ConfGID", conf.m_gid) + el("PID", pid));
        }
    }

    /** The participant mutes or unmutes its own microphone. */
    public synchronized void mute(String pid, boolean on) {
        Conf conf = confOfPart(pid);
        if (conf == null) throw new IllegalArgumentException("no participant " + pid);
        setMute(conf, conf.m_parts.get(pid), "Audio", "In", on);
    }

    /** The conference of this number is locked (frozen) or unlocked at the MCU. */
    public synchronized void lock(String number, boolean on) {
        Conf conf = confByNumber(number);
        if (conf == null) throw new IllegalArgumentException("no conference " + number);
        setFrozen(conf, on);
    }

    // ---- Connections ----

    private void accept() {
        while (!m_server.isClosed()) {
            try {
                final Socket s = m_server.accept();
                s.setTcpNoDelay(true);
                final Conn c = new Conn();
                c.m_socket = s;
                c.m_out = s.getOutputStream();
                m_conns.add(c);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(c);
                    }
                }, "ScopiaMcuStub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
            }
        }
    }

    /** Reads documents up to each closing root tag and answers each on the same connection. */
    private void serve(Conn c) {
        try {
            Reader in = new InputStreamReader(c.m_socket.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder buf = new StringBuilder();
            char[] cb = new char[8192];
            int n;
            while ((n = in.read(cb)) > 0) {
                buf.append(cb, 0, n);
                int end;
                while ((end = buf.indexOf(END)) >= 0) {
                    String doc = buf.substring(0, end + END.length()).trim();
                    buf.delete(0, end + END.length());
                    c.send(handle(doc, c));
                }
            }
        } catch (IOException e) {
        } finally {
            close(c);
        }
    }

    private void close(Conn c) {
        m_conns.remove(c);
        try {
            c.m_socket.close();
        } catch (IOException e) {
        }
    }

    /** Sends a notification, in order, to every connection registered for its type. */
    private void notify(final String type, String body) {
        final String doc = PROLOG + "<Notification><" + type + ">" + body + "</" + type + "></Notification>" + END;
        m_notifier.execute(new Runnable() {
            public void run() {
                for (Conn c : m_conns) {
                    if (c.m_types.contains(type)) c.send(doc);
                }
            }
        });
    }

    // ---- Requests ----

    private String handle(String doc, Conn c) {
        String name = "Unknown_Request";
        String reqId = "";
        String ret = "OK";
        String body = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(doc))).getDocumentElement();
            Element req = child(child(root, "Request"), null);
            if (req == null) throw new McuError("INVALID_REQUEST");
            name = req.getTagName();
            reqId = text(req, "RequestID") == null ? "" : text(req, "RequestID");
            synchronized (this) {
                body = request(name, req, c);
            }
        } catch (McuError e) {
            ret = e.getMessage();
        } catch (Exception e) {
            ret = "INVALID_REQUEST";
        }
        String resp = name.endsWith("_Request") ? name.substring(0, name.length() - 8) + "_Response" : name + "_Response";
        return PROLOG + "<Response><" + resp + ">" + el("RequestID", reqId) + el("ReturnValue", ret) + body
            + "</" + resp + "></Response>" + END;
    }

    private String request(String name, Element req, Conn c) throws McuError {
        StringBuilder sb = new StringBuilder();
        if (name.equals("Keep_Alive_Request")) {
            return "";
        } else if (name.equals("RegUnreg_For_All_Notifications_Request")) {
            Set<String> types = new HashSet<String>();
            if ("true".equalsIgnoreCase(text(req, "Register"))) {
                NodeList nl = req.getElementsByTagName("Notification");
                for (int i = 0; i < nl.getLength(); i++) {
                    types.add(nl.item(i).getTextContent().trim());
                }
            }
            c.m_types = types;
        } else if (name.equals("Get_User_Request")) {
            List<Rec> list = new ArrayList<Rec>(m_users.values());
            String userId = text(req, "UserId");
            String login = text(req, "LoginId");
            if (userId != null) {
                list.clear();
                list.add(need(m_users, userId));
            } else if (login != null) {
                for (Rec u : m_users.values()) {
                    if (!login.equals(u.m_fields.get("LoginID"))) list.remove(u);
                }
            }
            int start = number(text(req, "StartIndex"), 0);
            int length = number(text(req, "Length"), list.size());
            for (int i = start; i < list.size() && i < start + length; i++) {
                sb.append(rec("User", "UserId", list.get(i)));
            }
        } else if (name.equals("Create_User_Request") || name.equals("Modify_User_Request")) {
            Element user = child(req, "User");
            Rec u = name.startsWith("Create") ? new Rec() : need(m_users, text(user, "UserId"));
            Map<String, String> f = fields(user, "UserId", "Password");
            unique(m_users, u, f, "LoginID");
            String term = f.get("DefaultTermialId");
            if (term != null && term.length() > 0) need(m_terminals, term);
            u.m_fields.putAll(f);
            add(m_users, u);
            sb.append(el("UserId", u.m_id));
        } else if (name.equals("Delete_User_Request")) {
            m_users.remove(need(m_users, text(req, "UserId")).m_id);
        } else if (name.equals("Get_Terminal_Request")) {
            String tname = text(req, "Name");
            for (Rec t : m_terminals.values()) {
                String n = t.m_fields.get("TerminalName");
                if (tname == null || (n != null && n.contains(tname))) sb.append(rec("Terminal", "TerminalId", t));
            }
        } else if (name.equals("Create_Terminal_Request") || name.equals("Modify_Terminal_Request")) {
            Element term = child(req, "Terminal");
            Rec t = name.startsWith("Create") ? new Rec() : need(m_terminals, text(term, "TerminalId"));
            Map<String, String> f = fields(term, "TerminalId");
            unique(m_terminals, t, f, "TerminalName");
            t.m_fields.putAll(f);
            add(m_terminals, t);
            sb.append(el("TerminalId", t.m_id));
        } else if (name.equals("Delete_Terminal_Request")) {
            m_terminals.remove(need(m_terminals, text(req, "TerminalId")).m_id);
        } else if (name.equals("Get_Virtual_Room_Request")) {
            String userId = text(req, "UserId");
            String dialable = text(req, "DialableNumber");
            for (Rec r : m_rooms.values()) {
                if ((userId == null || userId.equals(r.m_fields.get("UserId")))
                        && (dialable == null || dialable.equals(r.m_fields.get("Number")))) {
                    sb.append(rec("VirtualRoom", "VirtualRoomId", r));
                }
            }
        } else if (name.equals("Create_Virtual_Room_Request") || name.equals("Modify_Virtual_Room_Request")) {
            Element room = child(req, "VirtualRoom");
            boolean create = name.startsWith("Create");
            Rec r = create ? new Rec() : need(m_rooms, text(room, "VirtualRoomId"));
            Map<String, String> f = fields(room, "VirtualRoomId");
            need(m_users, f.containsKey("UserId") ? f.get("UserId") : r.m_fields.get("UserId"));
            unique(m_rooms, r, f, "Number");
            if (create) {
                String prefix = f.containsKey("ServicePrefix") ? f.get("ServicePrefix") : "";
                if (!m_templates.containsKey(prefix)) m_templates.put(prefix, Integer.toString(++m_lastId));
                f.put("ServiceTemplateId", m_templates.get(prefix));
            } else if (f.containsKey("ServiceTemplateId") && !m_templates.containsValue(f.get("ServiceTemplateId"))) {
                throw new McuError("NOT_FOUND");
            }
            if (child(room, "AdvancedProperties") != null) r.m_afterLeft = afterLeft(room);
            r.m_fields.putAll(f);
            add(m_rooms, r);
            sb.append(el("VirtualRoomId", r.m_id));
        } else if (name.equals("Delete_Virtual_Room_Request")) {
            m_rooms.remove(need(m_rooms, text(req, "VirtualRoomId")).m_id);
        } else if (name.equals("Get_Conference_Request")) {
            String num = text(req, "Number");
            for (Conf conf : m_confs.values()) {
                if (num == null || num.equals(conf.m_number)) {
                    sb.append("<Conference>" + el("ConferenceId", conf.m_gid) + el("Number", conf.m_number)
                        + el("Subject", conf.m_subject) + el("Status", IN_SESSION) + "</Conference>");
                }
            }
        } else if (name.equals("Schedule_Conference_Request")) {
            Element ce = child(req, "Conference");
            String num = text(ce, "Number");
            if (num == null || num.length() == 0) throw new McuError("INVALID_PARAMETER");
            if (confByNumber(num) != null) throw new McuError("ALREADY_EXISTS");
            Conf conf = newConference(num, text(ce, "Subject"), afterLeft(ce));
            sb.append(el("ConferenceId", conf.m_gid));
        } else if (name.equals("Terminate_Conference_Request")) {
            Conf conf = conf(req);
            for (String pid : new ArrayList<String>(conf.m_parts.keySet())) {
                disconnect(conf, pid);
            }
            terminate(conf);
        } else if (name.equals("Get_Participant_List_Request")) {
            Conf conf = conf(req);
            sb.append(el("ConfGID", conf.m_gid));
            for (Part p : conf.m_parts.values()) {
                sb.append("<Part>" + el("PID", p.m_pid) + el("PartName", p.m_name) + el("DialStr", p.m_dialStr) + "</Part>");
            }
        } else if (name.equals("Invite_Participant_Request")) {
            Conf conf = conf(req);
            if (conf.m_frozen) throw new McuError("CONFERENCE_FROZEN");
            NodeList nl = req.getElementsByTagName("DialStr");
            if (nl.getLength() == 0) throw new McuError("INVALID_PARAMETER");
            for (int i = 0; i < nl.getLength(); i++) {
                if (nl.item(i).getTextContent().trim().length() == 0) throw new McuError("INVALID_PARAMETER");
            }
            for (int i = 0; i < nl.getLength(); i++) {
                join(conf, nl.item(i).getTextContent().trim());
            }
        } else if (name.equals("Part_Media_Chan_Operation_Request")) {
            Conf conf = conf(req);
            Part p = conf.m_parts.get(text(req, "PID"));
            if (p == null) throw new McuError("NOT_FOUND");
            String media = text(req, "ChannelMediaType");
            String dir = text(req, "ChannelDirection");
            if (media == null || dir == null) throw new McuError("INVALID_PARAMETER");
            setMute(conf, p, media, dir, bool(text(req, "MuteOn")));
        } else if (name.equals("Delete_Part_Request")) {
            Conf conf = conf(req);
            NodeList nl = req.getElementsByTagName("PID");
            if (nl.getLength() == 0) throw new McuError("INVALID_PARAMETER");
            for (int i = 0; i < nl.getLength(); i++) {
                if (!conf.m_parts.containsKey(nl.item(i).getTextContent().trim())) throw new McuError("NOT_FOUND");
            }
            for (int i = 0; i < nl.getLength(); i++) {
                if (conf.m_parts.containsKey(nl.item(i).getTextContent().trim())) disconnect(conf, nl.item(i).getTextContent().trim());
            }
        } else if (name.equals("Freeze_Conference_Request")) {
            Conf conf = conf(req);
            setFrozen(conf, bool(text(req, "FreezeOn")));
        } else {
            throw new McuError("UNSUPPORTED_REQUEST");
        }
        return sb.toString();
    }

    // ---- Conferences ----

    private Conf newConference(String number, String subject, long afterLeft) {
        Conf conf = new Conf();
        conf.m_gid = Integer.toString(++m_lastId);
        conf.m_number = number;
        conf.m_subject = subject;
        conf.m_afterLeft = afterLeft;
        m_confs.put(conf.m_gid, conf);
        notify("Conference_Created_Notification", el("ConfGID", conf.m_gid) + el("VirtualConfID", number));
        return conf;
    }

    /** The participant answers (or dialled in): named after the terminal with its number, else its user part. */
    private Part join(Conf conf, String dialStr) {
        Part p = new Part();
        p.m_pid = Integer.toString(++m_lastId);
        p.m_dialStr = dialStr.startsWith("sip:") ? dialStr.substring(4) : dialStr;
        p.m_name = p.m_dialStr.split("@")[0];
        for (Rec t : m_terminals.values()) {
            if (p.m_dialStr.equals(t.m_fields.get("TerminalNumber"))) p.m_name = t.m_fields.get("TerminalName");
        }
        if (conf.m_ending != null) {
            conf.m_ending.cancel(false);
            conf.m_ending = null;
        }
        conf.m_parts.put(p.m_pid, p);
        notify("New_Participant_Notification", el("ConfGID", conf.m_gid) + el("PID", p.m_pid)
            + el("PartName", p.m_name) + el("DialStr", p.m_dialStr));
        return p;
    }

    /** Removes the participant; once all have left, the conference ends after its DurationAfterLeft. */
    private void disconnect(final Conf conf, String pid) {
        conf.m_parts.remove(pid);
        if (pid.equals(conf.m_speaker)) conf.m_speaker = null;
        notify("Participant_Disconnected_Notification", el("ConfGID", conf.m_gid) + el("PID", pid));
        if (conf.m_parts.isEmpty() && conf.m_afterLeft >= 0 && conf.m_ending == null) {
            conf.m_ending = m_notifier.schedule(new Runnable() {
                public void run() {
                    synchronized (ScopiaMcuStub.this) {
                        if (conf.m_parts.isEmpty() && m_confs.containsKey(conf.m_gid)) terminate(conf);
                    }
                }
            }, conf.m_afterLeft, TimeUnit.MILLISECONDS);
        }
    }

    private void terminate(Conf conf) {
        if (conf.m_ending != null) conf.m_ending.cancel(false);
        m_confs.remove(conf.m_gid);
        notify("Conference_Terminated_Notification", el("ConfGID", conf.m_gid));
    }

    private void setMute(Conf conf, Part p, String media, String dir, boolean on) {
        String channel = media + "/" + dir;
        if (on != p.m_muted.contains(channel)) {
            if (on) p.m_muted.add(channel); else p.m_muted.remove(channel);
            notify("Participant_Media_Muted_Unmuted_Notification", el("ConfGID", conf.m_gid) + el("PID", p.m_pid)
                + el("ChannelMediaType", media) + el("ChannelDirection", dir) + el("MuteOn", on ? "True" : "False"));
        }
    }

    private void setFrozen(Conf conf, boolean on) {
        if (on != conf.m_frozen) {
            conf.m_frozen = on;
            notify("Conference_Freeze_Unfreeze_Notification", el("ConfGID", conf.m_gid) + el("FreezeOn", on ? "True" : "False"));
        }
    }

    private Conf confByNumber(String number) {
        for (Conf conf : m_confs.values()) {
            if (conf.m_number.equals(number)) return conf;
        }
        return null;
    }

    private Conf confOfPart(String pid) {
        for (Conf conf : m_confs.values()) {
            if (conf.m_parts.containsKey(pid)) return conf;
        }
        return null;
    }

    private Conf conf(Element req) throws McuError {
        Conf conf = m_confs.get(text(req, "ConfGID"));
        if (conf == null) throw new McuError("NOT_FOUND");
        return conf;
    }

    // ---- Helpers ----

    /** DurationAfterLeft under AdvancedProperties when TerminationCondition is AFTER_ALL_PARTIES_LEFT, else -1. */
    private static long afterLeft(Element e) throws McuError {
        Element adv = child(e, "AdvancedProperties");
        if (adv == null || !"AFTER_ALL_PARTIES_LEFT".equals(text(adv, "TerminationCondition"))) return -1;
        String d = text(adv, "DurationAfterLeft");
        try {
            return d == null ? 0 : DatatypeFactory.newInstance().newDuration(d).getTimeInMillis(new java.util.Date());
        } catch (Exception ex) {
            throw new McuError("INVALID_PARAMETER");
        }
    }

    private static Rec need(Map<String, Rec> map, String id) throws McuError {
        Rec r = id == null ? null : map.get(id);
        if (r == null) throw new McuError("NOT_FOUND");
        return r;
    }

    /** The record's key field as the change f leaves it must be given, and no other record of the map may have it. */
    private static void unique(Map<String, Rec> map, Rec r, Map<String, String> f, String key) throws McuError {
        String value = f.containsKey(key) ? f.get(key) : r.m_fields.get(key);
        if (value == null || value.length() == 0) throw new McuError("INVALID_PARAMETER");
        for (Rec o : map.values()) {
            if (o != r && value.equals(o.m_fields.get(key))) throw new McuError("ALREADY_EXISTS");
        }
    }

    private void add(Map<String, Rec> map, Rec r) {
        if (r.m_id == null) {
            r.m_id = Integer.toString(++m_lastId);
            map.put(r.m_id, r);
        }
    }

    private static int number(String s, int dflt) throws McuError {
        try {
            return s == null ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new McuError("INVALID_PARAMETER");
        }
    }

    private static boolean bool(String s) throws McuError {
        if ("true".equalsIgnoreCase(s)) return true;
        if ("false".equalsIgnoreCase(s)) return false;
        throw new McuError("INVALID_PARAMETER");
    }

    /** The first child element with this tag (any tag when null). */
    private static Element child(Element e, String tag) throws McuError {
        if (e == null) throw new McuError("INVALID_REQUEST");
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) return (Element) n;
        }
        return null;
    }

    /** Text of the first descendant element with this tag, or null. */
    private static String text(Element e, String tag) {
        if (e == null) return null;
        NodeList nl = e.getElementsByTagName(tag);
        return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
    }

    /** The plain (text-only) child elements, leaving out the given ones. */
    private static Map<String, String> fields(Element e, String... skip) throws McuError {
        if (e == null) throw new McuError("INVALID_PARAMETER");
        Map<String, String> f = new LinkedHashMap<String, String>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && child((Element) n, null) == null) f.put(((Element) n).getTagName(), n.getTextContent().trim());
        }
        for (String s : skip) {
            f.remove(s);
        }
        return f;
    }

    private static String rec(String tag, String idTag, Rec r) {
        StringBuilder sb = new StringBuilder("<" + tag + ">" + el(idTag, r.m_id));
        for (Map.Entry<String, String> e : r.m_fields.entrySet()) {
            sb.append(el(e.getKey(), e.getValue()));
        }
        return sb.append("</" + tag + ">").toString();
    }

    private static String el(String tag, String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.append("</" + tag + ">").toString();
    }
}

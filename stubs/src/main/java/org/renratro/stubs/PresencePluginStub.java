// Stand-in for the XMPP server's sipx-openfire-presence plugin (plain HTTP REST under
// /plugins/sipx-openfire-presence/), written from the bot's calls in IPOServlet and RosterOperations. Keeps in memory
// each user's roster contacts, personal group, call state, DND state and session closings, and answers from them:
//   POST|DELETE roster?user=&contact=              add / remove a roster contact (DELETE of an absent one: 404)
//   POST callstate?user=&state=BUSY|IDLE&sipUserName=    call state
//   POST callstate?user=&dndState=on|off&sipUserName=    DND state
//   POST user?user=&close=true                     close the user's XMPP sessions (counted)
//   POST personalgroup?user=&action=reset          body "a;b;" replaces the user's personal group
//   GET  on each path [?user=]                     the stored state as plain text, one user a line
// 200 on success, 400 for missing or bad parameters, 404 for an unknown path, 405 for other methods.
package org.renratro.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PresencePluginStub {
    static final String PATH = "/plugins/sipx-openfire-presence/";

    private final HttpServer m_server;
    private final Map<String, TreeSet<String>> m_rosters = new TreeMap<String, TreeSet<String>>();
    private final Map<String, List<String>> m_personalGroups = new TreeMap<String, List<String>>();
    private final Map<String, String> m_callStates = new TreeMap<String, String>();
    private final Map<String, String> m_dndStates = new TreeMap<String, String>();
    private final Map<String, Integer> m_sessionClosings = new TreeMap<String, Integer>();

    private PresencePluginStub(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.createContext(PATH, this::handle);
        m_server.start();
    }

    public static PresencePluginStub start(int port) throws IOException {
        return new PresencePluginStub(port);
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 9094);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String what = exchange.getRequestURI().getPath().substring(PATH.length());
        String method = exchange.getRequestMethod();
        Map<String, String> params = StubLauncher.query(exchange);
        String user = params.get("user");
        if (method.equals("GET")) {
            Map<String, ?> state = what.equals("roster") ? m_rosters : what.equals("personalgroup") ? m_personalGroups
                    : what.equals("user") ? m_sessionClosings : what.equals("callstate") ? m_callStates : null;
            if (state == null) {
                StubLauncher.reply(exchange, 404, "unknown path " + what + "\n");
                return;
            }
            StringBuilder text = new StringBuilder();
            for (String u : new TreeSet<String>(what.equals("callstate") ? union() : state.keySet())) {
                if (user == null || user.equals(u)) {
                    text.append(u).append(": ").append(what.equals("callstate")
                            ? "state=" + m_callStates.get(u) + " dnd=" + m_dndStates.get(u) : state.get(u)).append('\n');
                }
            }
            StubLauncher.reply(exchange, 200, text.toString());
            return;
        }
        if (user == null || user.isEmpty()) {
            StubLauncher.reply(exchange, 400, "user missing\n");
            return;
        }
        boolean post = method.equals("POST");
        String contact = params.get("contact");
        if (what.equals("roster") && (post || method.equals("DELETE"))) {
            if (contact == null || contact.isEmpty()) {
                StubLauncher.reply(exchange, 400, "contact missing\n");
            } else if (post) {
                m_rosters.computeIfAbsent(user, k -> new TreeSet<String>()).add(contact);
                StubLauncher.reply(exchange, 200, "added " + contact + " to roster of " + user + "\n");
            } else if (m_rosters.containsKey(user) && m_rosters.get(user).remove(contact)) {
                StubLauncher.reply(exchange, 200, "deleted " + contact + " from roster of " + user + "\n");
            } else {
                StubLauncher.reply(exchange, 404, contact + " is not in roster of " + user + "\n");
            }
        } else if (what.equals("callstate") && post) {
            String state = params.get("state");
            String dnd = params.get("dndState");
            if (state != null && (state.equals("BUSY") || state.equals("IDLE"))) {
                m_callStates.put(user, state);
            } else if (state == null && dnd != null && (dnd.equals("on") || dnd.equals("off"))) {
                m_dndStates.put(user, dnd);
            } else {
                StubLauncher.reply(exchange, 400, "state must be BUSY or IDLE, dndState on or off\n");
                return;
            }
            StubLauncher.reply(exchange, 200, user + ": state=" + m_callStates.get(user) + " dnd=" + m_dndStates.get(user) + "\n");
        } else if (what.equals("user") && post) {
            if (!"true".equals(params.get("close"))) {
                StubLauncher.reply(exchange, 400, "close=true expected\n");
                return;
            }
            m_sessionClosings.merge(user, 1, Integer::sum);
            StubLauncher.reply(exchange, 200, "closed sessions of " + user + "\n");
        } else if (what.equals("personalgroup") && post) {
            if (!"reset".equals(params.get("action"))) {
                StubLauncher.reply(exchange, 400, "action=reset expected\n");
                return;
            }
            List<String> members = new ArrayList<String>();
            for (String member : Arrays.asList(StubLauncher.body(exchange).split(";"))) {
                if (!member.trim().isEmpty()) {
                    members.add(member.trim());
                }
            }
            m_personalGroups.put(user, members);
            StubLauncher.reply(exchange, 200, "personal group of " + user + ": " + members + "\n");
        } else if (what.matches("roster|callstate|user|personalgroup")) {
            StubLauncher.reply(exchange, 405, method + " not allowed on " + what + "\n");
        } else {
            StubLauncher.reply(exchange, 404, "unknown path " + what + "\n");
        }
    }

    private TreeSet<String> union() {
        TreeSet<String> users = new TreeSet<String>(m_callStates.keySet());
        users.addAll(m_dndStates.keySet());
        return users;
    }
}

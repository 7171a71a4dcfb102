package org.renratro.sipximbot;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * A Smack connection for tests: nothing goes over the network. Sent packets are kept for the
 * test to read, and injected packets reach the listeners as if the server had sent them, so the
 * chat manager hands out real Chat objects.
 */
public class TestConnection extends Connection {
    /**
     * Guarded by this object's lock through sendPacket and takeSent. It is swapped rather than
     * cleared, so the list returned belongs to the caller.
     */
    private List<Packet> m_sent = new ArrayList<Packet>();

    public TestConnection() {
        // Host and port are never dialled, because connect() does nothing.
        super(new ConnectionConfiguration("localhost", 5222, "localhost"));
    }

    /**
     * Delivers a packet to the listeners registered on this connection.
     */
    public void inject(Packet packet) {
        // Listeners are copied first so that one adding or removing listeners while handling a
        // packet cannot break the loop. Delivery happens on the calling thread.
        for (ListenerWrapper wrapper : new ArrayList<ListenerWrapper>(recvListeners.values())) {
            wrapper.notifyListener(packet);
        }
    }

    /**
     * Delivers a chat message with this body from a user's client resource.
     */
    public void injectMessage(String fromFullJid, String body) {
        // Addressed to the same full JID that getUser() reports for the bot.
        Message message = new Message("imbot@localhost/imbot", Message.Type.chat);
        message.setFrom(fromFullJid);
        message.setBody(body);
        inject(message);
    }

    public void injectPresence(String fromFullJid, Presence.Type type) {
        Presence presence = new Presence(type);
        presence.setFrom(fromFullJid);
        inject(presence);
    }

    /**
     * @return the packets sent so far; the list is emptied
     */
    public synchronized List<Packet> takeSent() {
        List<Packet> sent = m_sent;
        m_sent = new ArrayList<Packet>();
        return sent;
    }

    @Override
    public synchronized void sendPacket(Packet packet) {
        m_sent.add(packet);
    }

    @Override
    public String getUser() {
        return "imbot@localhost/imbot";
    }

    @Override
    public String getConnectionID() {
        return "test";
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public boolean isAnonymous() {
        return false;
    }

    @Override
    public boolean isSecureConnection() {
        return false;
    }

    @Override
    public boolean isUsingCompression() {
        return false;
    }

    @Override
    public void connect() {
    }

    @Override
    public void login(String username, String password, String resource) {
    }

    @Override
    public void loginAnonymously() {
    }

    @Override
    public Roster getRoster() {
        // Code that asks this connection for a roster gets null.
        return null;
    }

    @Override
    public void disconnect(Presence presence) {
    }
}

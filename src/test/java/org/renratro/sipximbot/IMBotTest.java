/*
 * Attaches IMBot to a TestConnection using the conf directory and records each chat by participant
 * through a chat listener. The tests cover how PAUC requests are answered and how notifications
 * are routed. exchange injects one message, requires exactly one reply addressed back to the
 * sender and parses it without validation. The tests cover answers on the same chat, error codes
 * for rejected requests, and that notifications reach only a pauc resource that has sent a request
 * and is still available.
 */
package org.renratro.sipximbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageFactory;
import org.renratro.commons.paucparser.PaucMessageFactory.ValidityCheckMode;
import org.renratro.commons.paucparser.messages.DomainInformationResponse;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.NotifyDirectoryChanged;

public class IMBotTest {
    private static TestConnection s_con;
    /**
     * Filled by the listener as chats are created, so a test can check which chat a reply used.
     */
    private static Map<String, Chat> s_chats = new HashMap<String, Chat>();

    @BeforeClass
    public static void setUp() {
        // A relative conf directory, so the tests depend on the working directory.
        System.setProperty("conf.dir", "conf");
        ImbotConfiguration.reset();
        s_con = new TestConnection();
        IMBot.attach(s_con);
        s_con.getChatManager().addChatListener(new ChatManagerListener() {
            public void chatCreated(Chat chat, boolean createdLocally) {
                s_chats.put(chat.getParticipant(), chat);
            }
        });
    }

    /**
     * Builds a raw PAUC request; the name selects the handler and the id is echoed in the reply.
     */
    private static String request(String name, String id, String body) {
        return "<message name=\"" + name + "\" id=\"" + id + "\" cat=\"Request\" subcat=\"Query\">" + body
                + "</message>";
    }

    /**
     * Sends the body from the resource and returns the one reply, checked to go back there.
     */
    private static PaucMessage exchange(String from, String body) throws Exception {
        s_con.injectMessage(from, body);
        // Exactly one packet must be sent in response, and it must go to the same full address.
        List<Packet> sent = s_con.takeSent();
        assertEquals(1, sent.size());
        Message reply = (Message) sent.get(0);
        assertEquals(from, reply.getTo());
        return PaucMessageFactory.createMessage(reply.getBody(), ValidityCheckMode.NEVER);
    }

    @Test
    public void answersPaucRequestInTheSameChat() throws Exception {
        DomainInformationResponse resp = (DomainInformationResponse) exchange("alice@localhost/pauc",
                request("QueryDomainInformation", "q1", ""));
        assertEquals("q1", resp.getId());
        assertEquals(200, resp.getResponseCode());
        assertEquals("localhost", resp.getImDomain());
        // the second request comes in on the chat the first one opened and is answered on it
        Chat chat = s_chats.get("alice@localhost/pauc");
        // The second request is answered on the chat the first one created: same thread id and the
        // same Chat object.
        s_con.injectMessage("alice@localhost/pauc", request("QueryDomainInformation", "q2", ""));
        Message reply = (Message) s_con.takeSent().get(0);
        assertEquals(chat.getThreadID(), reply.getThread());
        assertTrue(chat == s_chats.get("alice@localhost/pauc"));
    }

    @Test
    public void rejectedRequestsAnswerAnErrorResponse() throws Exception {
        GenericResponse unsupported = (GenericResponse) exchange("alice@localhost/pauc",
                request("NoSuchRequest", "u1", ""));
        assertEquals("u1", unsupported.getId());
        // An unknown request name answers 501 with the id echoed.
        assertEquals(501, unsupported.getResponseCode());
        // QueryImIdMapping requires an imId
        GenericResponse invalid = (GenericResponse) exchange("alice@localhost/pauc",
                request("QueryImIdMapping", "v1", ""));
        assertEquals("v1", invalid.getId());
        assertEquals(400, invalid.getResponseCode());
    }

    @Test
    public void notificationsGoToThePaucResourceOnly() throws Exception {
        FullUser carol = IMBot.findUser("carol@localhost");
        IMBot.sendDirectoryChanged(carol, true);
        // Carol has not sent anything yet, so nothing is sent to her.
        assertEquals(0, s_con.takeSent().size());

        // After one request from her pauc resource, the notification goes there and passes full
        // validation.
        exchange("carol@localhost/pauc", request("QueryDomainInformation", "c1", ""));
        IMBot.sendDirectoryChanged(carol, true);
        List<Packet> sent = s_con.takeSent();
        assertEquals(1, sent.size());
        assertEquals("carol@localhost/pauc", sent.get(0).getTo());
        assertTrue(PaucMessageFactory.createMessage(((Message) sent.get(0)).getBody(),
                ValidityCheckMode.ALWAYS) instanceof NotifyDirectoryChanged);

        // Once that resource reports unavailable, nothing is sent to it again.
        s_con.injectPresence("carol@localhost/pauc", Presence.Type.unavailable);
        IMBot.sendDirectoryChanged(carol, false);
        assertEquals(0, s_con.takeSent().size());
    }
}

/*
 * Tests find, follow/unfollow and contact-info requests against the bot over a TestConnection
 * instead of a live XMPP server. Each request is injected as a PAUC message from a client JID; the
 * packets the bot sends are taken from the connection and parsed back into PAUC messages. One bot
 * and connection, started once in setUp, serve every test in the class, so state left by one test
 * remains for the next. Replies are matched by position in the sent list, not by id.
 */
package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageFactory;
import org.renratro.commons.paucparser.PaucMessageFactory.ValidityCheckMode;
import org.renratro.commons.paucparser.messages.FindUser;
import org.renratro.commons.paucparser.messages.FindUsersResponse;
import org.renratro.commons.paucparser.messages.FollowUser;
import org.renratro.commons.paucparser.messages.FollowedUsersResponse;
import org.renratro.commons.paucparser.messages.GetUserContactInfo;
import org.renratro.commons.paucparser.messages.GetUserContactInfoResponse;
import org.renratro.commons.paucparser.messages.NotifyFollowedUserChanged;
import org.renratro.commons.paucparser.messages.NotifyFollowedUserMoreAvailable;
import org.renratro.commons.paucparser.messages.QueryFollowedUsers;
import org.renratro.commons.paucparser.messages.UnfollowUser;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.messages.complextypes.FollowChangeType.FollowChangeTypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.UserContactInfo;
import org.renratro.csta.Calls;
import org.renratro.sipximbot.TestConnection;

/**
 * Find, Follow and ContactInfo through IMBot and MessageHandler, with the example users
 * (conf/users.xml) on a test connection.
 */
public class FindFollowTest {
    /**
     * The /pauc resource is part of the JID; the getTo checks expect replies addressed to this
     * full JID.
     */
    static final String ALICE = "alice@localhost/pauc";
    static final String BOB = "bob@localhost/pauc";
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    static TestConnection s_con;

    @BeforeClass
    public static void setUp() throws Exception {
        s_con = startBot(s_folder.getRoot());
    }

    /**
     * The example users, map files in the folder, IMBot on a test connection.
     */
    static TestConnection startBot(File dir) throws Exception {
        // Configuration is passed as properties text: tempDirectory is the folder, usersFile the
        // absolute path of conf/users.xml; only the bed's connection is kept.
        return new OneXTestBed(dir, "tempDirectory=" + dir + "/\nusersFile="
                + new File("conf/users.xml").getAbsolutePath()).m_connection;
    }

    /**
     * The client sends the message; returns what the bot sent meanwhile, replies and notifications.
     */
    static List<Message> send(TestConnection con, String from, PaucMessage msg) {
        // Every message carries id 7, since replies are read by position.
        msg.setId("7");
        con.injectMessage(from, msg.toXml());
        // Returns whatever takeSent hands over, replies and notifications together.
        return sent(con);
    }

    static List<Message> sent(TestConnection con) {
        List<Message> sent = new ArrayList<Message>();
        for (Packet packet : con.takeSent()) {
            // Each sent packet is cast to Message; any other packet type would throw
            // ClassCastException.
            sent.add((Message) packet);
        }
        return sent;
    }

    @SuppressWarnings("unchecked")
    static <T extends PaucMessage> T pauc(Message message) throws Exception {
        // Validity checks always on, so a malformed reply fails the test; the unchecked cast lets
        // callers assign to the type they expect.
        return (T) PaucMessageFactory.createMessage(message.getBody(), ValidityCheckMode.ALWAYS);
    }

    static int code(Message message) throws Exception {
        return ((PaucGenericResponse) pauc(message)).getResponseCode();
    }

    private static FindUsersResponse find(String pattern) throws Exception {
        FindUser find = new FindUser();
        find.setPatternToFind(pattern);
        List<Message> sent = send(s_con, ALICE, find);
        // A find gives exactly one reply, with no notification.
        assertEquals(1, sent.size());
        return pauc(sent.get(0));
    }

    @Test
    public void findsUsersByNameOrNumber() throws Exception {
        FindUsersResponse resp = find("bob");
        assertEquals(200, resp.getResponseCode());
        assertEquals(1, resp.getCallableUserDetails().size());
        CallableUserDetails bob = resp.getCallableUserDetails().get(0);
        assertEquals("Bob Baker 202 bob@localhost 202@localhost true",
                bob.getName() + " " + bob.getExtension() + " " + bob.getImId() + " " + bob.getSipId() + " " + bob.getIsLocal());
        // The number fragment 20 matches 3 users.
        assertEquals(3, find("20").getCallableUserDetails().size());
        resp = find("zed");
        // An unknown name gives 404 with an empty list, not null.
        assertEquals(404, resp.getResponseCode());
        assertTrue(resp.getCallableUserDetails().isEmpty());
    }

    @Test
    public void followsUsersAndTellsWhenTheyBecomeMoreAvailable() throws Exception {
        FollowUser follow = new FollowUser();
        follow.setUserToFollow(BOB);
        List<Message> sent = send(s_con, ALICE, follow);
        // A follow gives two messages in order: the 200 reply, then the added notification sent to
        // the follower.
        assertEquals(200, code(sent.get(0)));
        NotifyFollowedUserChanged changed = pauc(sent.get(1));
        assertEquals(ALICE, sent.get(1).getTo());
        assertEquals(FollowChangeTypeEnum.added, changed.getFollowChangeType().getFollowChangeType());
        assertEquals("Bob Baker", changed.getCallableUserDetails().getName());
        FollowedUsersResponse followed = pauc(send(s_con, ALICE, new QueryFollowedUsers()).get(0));
        assertEquals("202", followed.getCallableUserDetails().get(0).getExtension());

        // Bob comes back from away, then his call ends
        send(s_con, BOB, new QueryFollowedUsers());
        Calls calls = ImbotCommand.getImUserByJid(BOB).getCalls();
        // The call is added before the presence changes, so removing it later is a move off the
        // phone.
        calls.addCall("c1", "202", "201", "Alice Able", false);
        s_con.injectPresence(BOB, Presence.Type.unavailable);
        Presence away = new Presence(Presence.Type.available, null, 0, Presence.Mode.away);
        away.setFrom(BOB);
        s_con.inject(away);
        // Discards what the unavailable and away steps produced, so only the next two steps are
        // counted.
        s_con.takeSent();
        s_con.injectPresence(BOB, Presence.Type.available);
        calls.removeCall("c1");
        // Away to available, then the call ending, each give one more-available notification to
        // ALICE: 2 messages in that order.
        sent = sent(s_con);
        assertEquals(2, sent.size());
        NotifyFollowedUserMoreAvailable more = pauc(sent.get(0));
        assertEquals(ALICE, sent.get(0).getTo());
        assertEquals("Bob Baker is now available.", more.getEventDescription());
        assertEquals("202", more.getCallableUserDetails().getExtension());
        assertEquals("Bob Baker is now off the phone.", ((NotifyFollowedUserMoreAvailable) pauc(sent.get(1))).getEventDescription());

        UnfollowUser unfollow = new UnfollowUser();
        unfollow.setUserToUnfollow("202");
        // Unfollow by extension 202 works though the follow used a JID; unfollowing again gives
        // 404.
        sent = send(s_con, ALICE, unfollow);
        assertEquals(200, code(sent.get(0)));
        assertEquals(FollowChangeTypeEnum.removed, ((NotifyFollowedUserChanged) pauc(sent.get(1))).getFollowChangeType().getFollowChangeType());
        assertEquals(404, code(send(s_con, ALICE, unfollow).get(0)));
        follow.setUserToFollow("zed@localhost");
        // Following an unknown JID gives only a 404 reply, with no changed notification.
        sent = send(s_con, ALICE, follow);
        assertEquals(1, sent.size());
        assertEquals(404, code(sent.get(0)));
    }

    @Test
    public void answersContactInfoPerJid() throws Exception {
        GetUserContactInfo request = new GetUserContactInfo();
        // A bare JID, a JID with resource, and an unknown JID; answers come back in request order,
        // and the unknown one still gets an entry with a null nickname.
        request.addNewJids().setValue("alice@localhost");
        request.addNewJids().setValue(BOB);
        request.addNewJids().setValue("zed@localhost");
        GetUserContactInfoResponse resp = pauc(send(s_con, ALICE, request).get(0));
        assertEquals(200, resp.getResponseCode());
        List<UserContactInfo> infos = resp.getUserContactInfos();
        UserContactInfo alice = infos.get(0);
        assertEquals("Alice Able alice 201 5551230201 5554560201 alice@localhost", alice.getNickName() + " "
                + alice.getJabberId() + " " + alice.getWorkVoicePhone() + " " + alice.getWorkCellPhone() + " "
                + alice.getHomeVoicePhone() + " " + alice.getWorkEmail());
        // The entry for BOB keeps the full JID with its resource.
        assertEquals(BOB + " Bob Baker", infos.get(1).getJid() + " " + infos.get(1).getNickName());
        assertEquals("zed@localhost", infos.get(2).getJid());
        assertNull(infos.get(2).getNickName());
    }
}

package org.renratro.sipximbot;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renratro.commons.freeswitch.ConferenceMember;
import org.renratro.commons.paucparser.messages.NotifyActiveConferenceTalkerChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceLockStatusChanged;
import org.renratro.commons.paucparser.messages.NotifyConferenceParticipantMuteStateChanged;
import org.renratro.commons.paucparser.messages.NotifyParticipantEnteredConference;
import org.renratro.commons.paucparser.messages.NotifyParticipantLeftConference;
import org.renratro.commons.paucparser.messages.complextypes.ConferenceParticipant;

/**
 * The conferences in progress, by conference name: their members, lock state, active talker and
 * start time, as the PBX (IPOServlet) or the Scopia MCU report them. Every change is told to the
 * conference's owner. A conference begins with its first member and ends when its last member
 * leaves; its lock state ends with it.
 */
public class ConfTask {
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    /**
     * All state is static, so this instance only gives callers an object to call the member
     * methods on.
     */
    private static final ConfTask s_instance = new ConfTask();

    /**
     * Conferences in progress by name; guarded by itself.
     */
    private static final Map<String, Conference> s_conferences = new HashMap<String, Conference>();

    /**
     * Members are keyed by member id and kept in the order they entered, which is the order
     * getMembers returns.
     */
    private static class Conference {
        Map<String, ConferenceMember> m_members = new LinkedHashMap<String, ConferenceMember>();
        boolean m_locked;
        /**
         * Set when the first member creates the entry, so it is the conference's start time.
         */
        Date m_startTime = new Date();
    }

    public static ConfTask getInstance() {
        return s_instance;
    }

    /**
     * The name under which the user's own conference is kept: with the MCU it is named after its
     * number (see ScopiaServer.confNumToName), else it is the user's conference name.
     */
    public static String getConfName(FullUser user) {
        if (ScopiaServer.usingScopiaMcu()) {
            return ScopiaServer.confNumToName(user.getConfNum());
        }
        return user.getConfName();
    }

    public static boolean isLocked(String confName) {
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            // A conference not in progress always counts as unlocked.
            return conf != null && conf.m_locked;
        }
    }

    /**
     * @return a copy of the members, or null when the conference has none
     */
    public static Collection<ConferenceMember> getMembers(String confName) {
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            if (conf == null) {
                return null;
            }
            // Only the list is copied, under the lock; the ConferenceMember objects in it are the
            // same ones this class keeps updating.
            return new ArrayList<ConferenceMember>(conf.m_members.values());
        }
    }

    public static ConferenceMember getMember(String confName, String memberId) {
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            return conf == null ? null : conf.m_members.get(memberId);
        }
    }

    /**
     * @return when the first member entered, or null when the conference is not in progress
     */
    public static Date getStartTime(String confName) {
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            return conf == null ? null : conf.m_startTime;
        }
    }

    /**
     * A lock change for a conference id IPOServlet does not know: a conference that was not in
     * progress is named by its number. The change goes to the owner of that conference number;
     * for any other id it is dropped.
     */
    public static void ProcessLockChange(String confUid, boolean locked, int reason) {
        // Reloads the users file first, so a conference number that was just added can be found.
        FullUsers.update();
        Collection<FullUser> users = FullUsers.getUsers();
        if (users != null) {
            for (FullUser user : users) {
                // Compares against the conference number, not the name; the first user with that
                // number gets the change.
                if (confUid.equals(user.getConfNum())) {
                    if (locked) {
                        s_instance.confLocked(getConfName(user), reason);
                    } else {
                        s_instance.confUnLocked(getConfName(user), reason);
                    }
                    return;
                }
            }
        }
        LOG.warn("lock change for unknown conference " + confUid + " dropped");
    }

    public void confLocked(String confName) {
        // A reason of 200 (HTTP_OK) means the lock request succeeded.
        confLocked(confName, HttpURLConnection.HTTP_OK);
    }

    public void confUnLocked(String confName) {
        confUnLocked(confName, HttpURLConnection.HTTP_OK);
    }

    public void confLocked(String confName, int reason) {
        lockChange(confName, true, reason);
    }

    public void confUnLocked(String confName, int reason) {
        lockChange(confName, false, reason);
    }

    /**
     * A failed request (reason other than 200) leaves the lock state as it was, but the owner
     * is told the reason all the same.
     */
    private void lockChange(String confName, boolean locked, int reason) {
        // The state sent to the owner: the stored state for a conference in progress, the
        // requested state for one not in progress after a success, and unlocked for one not in
        // progress after a failure.
        boolean isLocked = locked;
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            // No entry is created here, so a lock on a conference not in progress is reported but
            // not kept.
            if (conf != null) {
                if (reason == HttpURLConnection.HTTP_OK) {
                    conf.m_locked = locked;
                }
                isLocked = conf.m_locked;
            } else if (reason != HttpURLConnection.HTTP_OK) {
                isLocked = false;
            }
        }
        // The owner lookup and the send happen outside the lock, because findOwner may reload the
        // users file.
        FullUser owner = findOwner(confName);
        if (owner != null) {
            NotifyConferenceLockStatusChanged notification = new NotifyConferenceLockStatusChanged();
            notification.setConferenceExtension(owner.getConfNum());
            notification.setIsLocked(isLocked);
            notification.setReason(reason);
            IMBot.sendEvent(owner, notification);
        }
    }

    public void memberAdded(String confName, String memberId, String name, String number, boolean isLocal,
            boolean isOwner) {
        ConferenceMember member;
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            // The first member creates the conference, which starts unlocked.
            if (conf == null) {
                conf = new Conference();
                s_conferences.put(confName, conf);
            } else if (conf.m_members.containsKey(memberId)) {
                return;
            }
            member = new ConferenceMember(memberId, name, number, isLocal, isOwner);
            conf.m_members.put(memberId, member);
        }
        LOG.debug("conference " + confName + ": " + memberId + " (" + number + ") entered");
        FullUser owner = findOwner(confName);
        if (owner != null) {
            NotifyParticipantEnteredConference notification = new NotifyParticipantEnteredConference();
            notification.setConferenceExtension(owner.getConfNum());
            fillParticipant(notification.getConferenceParticipant(), member);
            IMBot.sendEvent(owner, notification);
        }
    }

    /**
     * The last member leaving ends the conference.
     */
    public void memberDeleted(String confName, String memberId) {
        ConferenceMember member;
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            if (conf == null) {
                return;
            }
            // An unknown member id does nothing and sends no notification.
            member = conf.m_members.remove(memberId);
            if (member == null) {
                return;
            }
            // Dropping the entry also drops the lock state and start time; the next member to
            // enter starts a new, unlocked conference.
            if (conf.m_members.isEmpty()) {
                s_conferences.remove(confName);
                LOG.debug("conference " + confName + " ended");
            }
        }
        // The owner is still found after the conference ended, so the last member's departure is
        // reported too.
        FullUser owner = findOwner(confName);
        if (owner != null) {
            NotifyParticipantLeftConference notification = new NotifyParticipantLeftConference();
            notification.setConferenceExtension(owner.getConfNum());
            fillParticipant(notification.getConferenceParticipant(), member);
            IMBot.sendEvent(owner, notification);
        }
    }

    /**
     * The member becomes the only talker; an unknown member means nobody talks.
     */
    public void memberFloorChange(String confName, String memberId) {
        ConferenceMember talker;
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            if (conf == null) {
                return;
            }
            // A null or unknown id leaves no talker, so every member below is set to not talking.
            talker = memberId == null ? null : conf.m_members.get(memberId);
            for (ConferenceMember member : conf.m_members.values()) {
                // Compared by identity: at most one member ends up talking.
                member.setTalking(member == talker);
            }
        }
        FullUser owner = findOwner(confName);
        if (owner != null) {
            NotifyActiveConferenceTalkerChanged notification = new NotifyActiveConferenceTalkerChanged();
            notification.setConferenceExtension(owner.getConfNum());
            // With no talker the notification goes out with its participant left unfilled.
            if (talker != null) {
                fillParticipant(notification.getConferenceParticipant(), talker);
            }
            IMBot.sendEvent(owner, notification);
        }
    }

    /**
     * @param memberIdOrDevice the member's handle, or (PBX events) the number of the device muted
     */
    public void memberChangeMuteState(String confName, String memberIdOrDevice, boolean muted) {
        ConferenceMember member;
        synchronized (s_conferences) {
            Conference conf = s_conferences.get(confName);
            if (conf == null) {
                return;
            }
            // Looked up by member handle first, then by number; with several members on one
            // number, the first to enter wins.
            member = conf.m_members.get(memberIdOrDevice);
            if (member == null) {
                for (ConferenceMember m : conf.m_members.values()) {
                    if (memberIdOrDevice != null && memberIdOrDevice.equals(m.number())) {
                        member = m;
                        break;
                    }
                }
            }
            if (member == null) {
                return;
            }
            member.setMuted(muted);
        }
        FullUser owner = findOwner(confName);
        if (owner != null) {
            NotifyConferenceParticipantMuteStateChanged notification =
                    new NotifyConferenceParticipantMuteStateChanged();
            notification.setConferenceExtension(owner.getConfNum());
            fillParticipant(notification.getConferenceParticipant(), member);
            IMBot.sendEvent(owner, notification);
        }
    }

    /**
     * Fills a protocol participant from a member; local members get their SIP and IM ids.
     */
    public static void fillParticipant(ConferenceParticipant participant, ConferenceMember member) {
        participant.setHandle(member.memberId());
        // A member without a name is sent with an empty name.
        participant.setName(member.name() != null ? member.name() : "");
        participant.setIsLocal(member.isLocal());
        participant.setIsMuted(member.isMuted());
        participant.setIsTalking(member.isTalking());
        String number = member.number();
        if (number != null && number.length() > 0) {
            // A number already holding "@" is used as it is; otherwise the configured domain is
            // added, so "201" becomes "201@" plus that domain.
            participant.setSipId(number.contains("@") ? number
                    : number + "@" + ImbotConfiguration.get().getSipxchangeDomainName());
            if (member.isLocal()) {
                // May reload the users file; IM id and photo are only added when the number is a
                // user name in that file.
                FullUser user = FullUsers.update().isValidUser(number);
                if (user != null) {
                    if (user.getjid() != null) {
                        participant.setImId(user.getjid());
                    }
                    if (user.getPhotoHash() != null) {
                        participant.setPhotoHash(user.getPhotoHash());
                    }
                }
            }
        }
    }

    /**
     * @return the user owning the conference, or null
     */
    private static FullUser findOwner(String confName) {
        FullUsers.update();
        Collection<FullUser> users = FullUsers.getUsers();
        // A null conference name never has an owner.
        if (users != null && confName != null) {
            for (FullUser user : users) {
                // The first user whose getConfName matches is the owner, so the MCU or non-MCU
                // naming must agree with the name the conference was stored under.
                if (confName.equals(getConfName(user))) {
                    return user;
                }
            }
        }
        LOG.debug("conference " + confName + " has no owner to notify");
        return null;
    }
}

/*
 * Keeps a user's personal-directory roster group in step with that directory, starting a new
 * background thread for each request that needs it. syncPersonalDirectoryForRoster reads the
 * directory's last-modified time. checkAndStartRosterSync then decides, under a lock, whether a
 * sync is due and marks the user SYNC_STARTED. SyncRosterAction polls IPOServlet.getDirectory
 * until it gets a response, gathers the contacts' ids and passes them to
 * updatePersonalDirectoryRoster with "reset". It then records SYNC_COMPLETE and the finish time,
 * or SYNC_FAILED on an exception. The two per-user maps are shared between callers and these
 * threads, and one reentrant lock guards them.
 */
package org.renratro.sipximbot.directory;

import com.avaya.common.adaptor.inkaba.InkabaXmppAdaptor;
import com.avaya.common.logging.Logger;
import com.avaya.common.openapi.DirectoryContact;
import com.avaya.common.openapi.DirectorySearchResponse;
import com.avaya.common.util.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.renratro.imbotcmds.RosterOperations;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IPOServlet;

/**
 * 
 * Synchronizes the imbot roster with the user's personal directory.
 * 
 * 		a. Check the last modified time of the user's personal directory
 * 		b. Check whether the user roster is already synced with the latest personal directory data
 * 		c. If not, spawn a separate thread
 * 				- to query the personal directory from IPO
 * 				- to sync the user's roster with the personal directory.
 * 
 * Note : Only the system JIDs and gmail ids of the personal directory contacts are synced.
 * 
 */
public class PersonalDirectoryManager implements PersonalDirectoryService {

	/**
	 * Must be reentrant: checkAndStartRosterSync holds it while calling isRosterSyncRequired and
	 * updateRosterSyncStatus, which lock it again, and a non-reentrant lock would deadlock there.
	 */
	private Lock personalDirSyncLock = new ReentrantLock();
	
	//User name and the time when the last roster synchronization with the personal
	//directory was completed.
	private Map<String,Timestamp> userPersonalDirRosterSyncMap = new HashMap<String, Timestamp>();
	
	//User name and the status of his personal directory synchronization
	private Map<String, RosterOperations.PersoanlDirectoryRosterSyncStatus>userPersonalDirRosterSyncStatusMap = new HashMap<String, RosterOperations.PersoanlDirectoryRosterSyncStatus>();
	
	//A counter to provide unique thread names for the thread running the personal directory sync.
	private static AtomicInteger syncThreadCounts = new AtomicInteger();
	
	/**
	 * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile PersonalDirectoryManager instance;
	private static Logger logger = Logger.getLogger(PersonalDirectoryManager.class);

	private PersonalDirectoryManager(){
		
	}
	/**
	 * The class lock is taken only while instance is still null, and the second check keeps two
	 * racing threads from each creating one.
	 */
	public static PersonalDirectoryManager getInstance() {
		if(instance == null) {
			synchronized (PersonalDirectoryManager.class) {
				if(instance == null) {
					instance = new PersonalDirectoryManager();
				}
			}
		}
		return instance;
		
	}
	
	/**
	 * Retries every 5 seconds while getDirectory returns null, so the thread ends only after a
	 * response arrives or an exception is thrown.
	 */
	private class SyncRosterAction implements Runnable {
		private FullUser user;
		
		public SyncRosterAction(FullUser user) {
			this.user = user;
		}
		public void run() {
			if(PersonalDirectoryManager.logger.isDebugEnabled()) {
				PersonalDirectoryManager.logger.debug("Personal Directory Sync Roster Action started for user : " + user.getUserName());
			}
			try {
				boolean gotPersonalDirectory = false;
				while(!gotPersonalDirectory) {
					if(logger.isDebugEnabled()) {
						logger.debug("Requesting Personal Directory for the user : " + user.getUserName());
					}
					DirectorySearchResponse response = IPOServlet.getDirectory(user);
					if(response != null) { // We got the personal directory contacts
						gotPersonalDirectory = true;
						List<DirectoryContact> list = response.getList().getContact();
						// A response with a null or empty contact list leaves the roster untouched
						// but is still recorded below as SYNC_COMPLETE.
						if(list != null && !list.isEmpty()) {
							if(logger.isDebugEnabled()) {
								logger.debug("Personal directory of user " + user.getUserName() + 
										" has : " + list.size());
							}
							// Each contact adds its system JID and its Gmail XMPP id, each only
							// when non-empty, so 3 contacts yield 0 to 6 members. Duplicates are
							// kept.
							List<String> personalGroupMembers = new ArrayList<String>(list.size());
							RosterOperations rosterOp = new RosterOperations(user,null);
							for (DirectoryContact contact : list) {
								if(logger.isDebugEnabled()) {
									logger.debug("Personal directory of user "+
											user.getUserName() + " has contact sysjid : "+contact.getSysJID() + " : gmailId : "+contact.getGmailXMPPId());
								}
								if(!StringUtils.isEmpty(contact.getSysJID())) {
									personalGroupMembers.add(contact.getSysJID());
								}
								if(!StringUtils.isEmpty(contact.getGmailXMPPId()))	{
									personalGroupMembers.add(contact.getGmailXMPPId());
								}
							}
							// The response code is only logged; the status below becomes
							// SYNC_COMPLETE whatever its value.
							int responseCode = rosterOp.updatePersonalDirectoryRoster(
									user.getjid(), personalGroupMembers, "reset");
							logger.debug("Personal Group Roster sync for user : " + user.getDisplayName() + " : responseCode : " + responseCode);
						} else {
							if(logger.isDebugEnabled()) {
								logger.debug("No personal directory records available for user : " + user.getUserName());
							}
						}
						updateRosterSyncStatus(user.getUserName(),RosterOperations.PersoanlDirectoryRosterSyncStatus.SYNC_COMPLETE);
						// Stamped after the roster update finishes; isRosterSyncRequired compares
						// this time with the directory's last-modified time.
						updateLastSyncedRoster(user.getUserName(), new Timestamp(System.currentTimeMillis()));
					} else {
						if(logger.isDebugEnabled()) {
							logger.debug("Could not get the personal directory for user : " +
									user.getUserName() + "Retrying...");
						}
						// An interrupt during this wait throws InterruptedException, which the
						// catch below records as SYNC_FAILED.
						Thread.sleep(5*1000);//5 seconds
					}
				}
			}catch(Exception e) {
				if(logger.isErrorEnabled()) {
					logger.exception("Exception in personal directory sync : " + e, e);
				}
				updateRosterSyncStatus(user.getUserName(), RosterOperations.PersoanlDirectoryRosterSyncStatus.SYNC_FAILED);
			}
		}
	}
	
	/**
	 * Returns false only when a completed-sync time exists, is strictly later than last, and the
	 * status is not SYNC_STARTED. Example: a directory changed at 10:00 and a roster synced at
	 * 10:05 with SYNC_COMPLETE gives false. A sync stamped exactly 10:00 gives true, because after
	 * is strict.
	 */
	private boolean isRosterSyncRequired(String userExtn,Timestamp last) {
		personalDirSyncLock.lock();
		try{
			if(last == null) {
				return true;
			} else {
				Timestamp lastRosterSync = userPersonalDirRosterSyncMap.get(userExtn);
				RosterOperations.PersoanlDirectoryRosterSyncStatus lastSyncStatus = userPersonalDirRosterSyncStatusMap.get(userExtn);
				if(logger.isDebugEnabled()) {
					logger.debug("isRosterSyncRequired : userExtn : " + 
							userExtn + " : last Dir Sync : " + last + " : Last Roster Sync : " +
							lastRosterSync + " : lastSyncStatus : " + lastSyncStatus);
				}
				if(lastRosterSync != null && lastRosterSync.after(last)
						&& (lastSyncStatus != RosterOperations.PersoanlDirectoryRosterSyncStatus.SYNC_STARTED)) {
					if(logger.isDebugEnabled()) {
						logger.debug("Personal Directory roster sync not required for userExtn : " + userExtn);
					}
					return false;
				} //else - Either roster never synced, a sync is in progress or personal directory modified after last roster sync
			}
		} finally {
			personalDirSyncLock.unlock();
		}
		if(logger.isDebugEnabled()){
			logger.debug("Personal Directory roster sync required for userExtn : "+ userExtn);
		}
		return true;
		
	}
	private void updateRosterSyncStatus(String userExtn, RosterOperations.PersoanlDirectoryRosterSyncStatus directoryRosterSyncStatus) {
		personalDirSyncLock.lock();
		try {
			userPersonalDirRosterSyncStatusMap.put(userExtn, directoryRosterSyncStatus);
			if(logger.isDebugEnabled()) {
				logger.debug("updateRosterSyncStatus : userExtn : " + userExtn + " : directoryRosterSyncStatus : " + directoryRosterSyncStatus);
			}
		} finally {
			personalDirSyncLock.unlock();
		}
	}
	/**
	 * The check and the SYNC_STARTED mark happen under one lock hold, so no other thread can
	 * change the maps between them. It returns true exactly when a sync thread should start.
	 */
	private boolean checkAndStartRosterSync(FullUser user, Timestamp lastModifiedDate) {
		personalDirSyncLock.lock();
		try{
			boolean rosterSyncRequired = isRosterSyncRequired(user.getUserName(), lastModifiedDate);
			logger.debug("User : " + user.getJabberId() + " : Roster Sync Required : " + rosterSyncRequired);
			if(!rosterSyncRequired){
				return false;
			} else {
				//mark as sync started.
				updateRosterSyncStatus(user.getUserName(), RosterOperations.PersoanlDirectoryRosterSyncStatus.SYNC_STARTED);
				return true;
			}
		} finally {
			personalDirSyncLock.unlock();
		}
		
	}
	private void updateLastSyncedRoster(String userName, Timestamp timestamp) {
		personalDirSyncLock.lock();
		try{
			userPersonalDirRosterSyncMap.put(userName, timestamp);
			if(logger.isDebugEnabled()){
				logger.debug("updateLastSyncedRoster : userExtn : " + userName + " : roster sync time : " + timestamp);
			}
		} finally {
			personalDirSyncLock.unlock();
		}
	}
	/**
	 * Returns once the thread is started, before the sync runs. Any exception, including one from
	 * the last-modified lookup, is logged and not rethrown.
	 */
	public void syncPersonalDirectoryForRoster(FullUser user) {
		try {
			if(logger.isDebugEnabled()){
				logger.debug("syncPersonalDirectoryForRoster : Extn : "+ user.getUserName());
			}
			Timestamp lastModifiedDate = InkabaXmppAdaptor.getInstance().getLastModifiedPersonalDirectory(user.getUserName());
			if(logger.isDebugEnabled()){
				logger.debug("syncPersonalDirectoryForRoster : Extn : "+ user.getUserName() + " Last Modified Personal Directory : " + lastModifiedDate);
			}
			boolean needsRosterSync = true;
			// With no last-modified time the check is skipped, and a thread starts without the
			// user being marked SYNC_STARTED.
			if (lastModifiedDate != null) {
				needsRosterSync = checkAndStartRosterSync(user,lastModifiedDate);
			}
			if(needsRosterSync) {
				// The static counter only grows, giving thread names such as
				// 'SCS-UserRosterSync-3-<user name>'.
				int count = syncThreadCounts.incrementAndGet();
				Thread t1 = new Thread(new SyncRosterAction(user));
				t1.setName("SCS-UserRosterSync-"+count+"-"+user.getUserName());
				t1.start();
			}
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.exception("syncPersonalDirectoryForRoster : Exception : " + e,e);
			}
		}
		
		
	}

}

/*
 * Keeps a versioned snapshot of the system directory, maintained by one background thread.
 * getInstance creates the single instance and sets the snapshot directory under var.dir, and the
 * constructor starts the thread. run restores the stored snapshot, then either polls the SCS
 * phonebook every 20 seconds or, for IP Office, waits for systemDirectoryHasChanged and refetches
 * through IPOServlet. Each fetched list becomes a snapshot; if it differs from the current one, it
 * gets the next version number and is saved after a 20-second timer. getDeltas reports changes
 * since a given version, and the instance's monitor guards the snapshot, the timer and the
 * wait/notify handoff.
 */
package org.renratro.sipximbot.directory;

import com.avaya.common.openapi.DirectoryContact;
import com.avaya.common.openapi.DirectoryContactGroup;
import com.avaya.common.openapi.DirectorySearchResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.RestfulRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DirectoryManager extends Thread {
	
    /**
     * Result of getDeltas; success is false only when no snapshot exists yet, in which case both
     * lists are null and the version is -1.
     */
    public class DeltasResult {
        List<SerializableDirectoryEntry> addedEntries;
        List<SerializableDirectoryEntry> deletedEntries;
        int serverDirectoryVersion;
        boolean fullResync;
        boolean success;
        public DeltasResult(
                boolean success,
                List<SerializableDirectoryEntry> addedEntries,
                List<SerializableDirectoryEntry> deletedEntries,
                int serverDirectoryVersion,
                boolean fullResync) {
            this.addedEntries = addedEntries;
            this.deletedEntries = deletedEntries;
            this.serverDirectoryVersion = serverDirectoryVersion;
            this.fullResync = fullResync;
            this.success = success;
        }
        public List<SerializableDirectoryEntry> getAddedEntries() {
            return addedEntries;
        }
        public void setAddedEntries(List<SerializableDirectoryEntry> addedEntries) {
            this.addedEntries = addedEntries;
        }
        public List<SerializableDirectoryEntry> getDeletedEntries() {
            return deletedEntries;
        }
        public void setDeletedEntries(List<SerializableDirectoryEntry> deletedEntries) {
            this.deletedEntries = deletedEntries;
        }
        public int getServerDirectoryVersion() {
            return serverDirectoryVersion;
        }
        public void setServerDirectoryVersion(int serverDirectoryVersion) {
            this.serverDirectoryVersion = serverDirectoryVersion;
        }
        public boolean isFullResync() {
            return fullResync;
        }
        public void setFullResync(boolean fullResync) {
            this.fullResync = fullResync;
        }
        public boolean isSuccess() {
            return success;
        }
        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    /**
     * Delay between a snapshot change and its save, so several changes close together cost one
     * write.
     */
    private static final long PERSISTENCE_DELAY_IN_MS = 20 * 1000;
    static DirectoryManager sInstance = null;
    private DirectorySnapshot mMostRecentDirectorySnapshot;
    /**
     * The polling loop in run keeps going while this is false.
     */
    private boolean mbDone = false;
    private Timer mPersistenceTimer = null;
    /**
     * Only IPOFFICE is checked in run, so any other value behaves as SCS.
     */
    private int directoryType = SCS;

    public static final int SCS = 1;
    public static final int IPOFFICE = 2;

    /**
     * The type counts only on the first call; later calls return the existing instance with its
     * original type. Synchronizing on the class ensures that only one instance and one thread are
     * created.
     */
    public static synchronized DirectoryManager getInstance(int type) {
        if (sInstance == null) {
            String dataDir = System.getProperty("var.dir","/var/sipxdata") + "/scsimbot/";
            new java.io.File(dataDir).mkdirs();
            DirectorySnapshot.setSnapshotDirectory(dataDir);
            sInstance = new DirectoryManager(type);
        }
        return sInstance;
    }

    /**
     * Sends a GET to the phonebook URL, using the shared secret as the password and the user's
     * name, or "superadmin" when user is null. Returns the parsed list, or null on a bad response,
     * an exception or unreadable XML; createNewDirectorySnapshotIfRequired treats null as no
     * update.
     */
    public List<SerializableDirectoryEntry> getSCSDirectory(FullUser user) {
      try {
        ImbotConfiguration.get();
        String password = ImbotConfiguration.getSharedSecret();
        String username;
        if (user == null) {
          username = "superadmin";
        } else {
          username = user.getUserName();
        }

        RestfulRequest rr = new RestfulRequest(ImbotConfiguration.get().getPhoneBookURL(), username, password);
        HttpURLConnection urlConn = rr.getConnection(null);
        if (rr.request("GET", urlConn, null)) {
          try (InputStream in = urlConn.getInputStream()) {
            return parseSCSPhonebook(in);
          }
        }
        LOG.error("getSCSDirectory bad response: Url: " + ImbotConfiguration.get().getPhoneBookURL() + " " + rr.getResponseCode() + " " + rr.getResult() + "username:" + username);
      } catch (Exception e) {
          LOG.error("getSCSDirectory exception: ", e);
      }
        return null;
    }
 
    /**
     * Collects all bytes in 1 KB chunks and decodes them as UTF-8 only at the end, so a multibyte
     * character split across two chunks still decodes correctly.
     */
    public static String convertToString(InputStream in) throws java.io.IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte [] tmp = new byte[1024];
      int n;
      while ((n = in.read(tmp)) != -1) {
        bytes.write(tmp, 0, n);
      }
      return bytes.toString("UTF-8");
    }

    /**
     * Makes the same request as getSCSDirectory but returns the raw response text instead of
     * parsed entries.
     */
    public String getSCSDirectoryXml(FullUser user) {
      try {
        ImbotConfiguration.get();
        String password = ImbotConfiguration.getSharedSecret();
        String username;
        if (user == null) {
          username = "superadmin";
        } else {
          username = user.getUserName();
        }

        RestfulRequest rr = new RestfulRequest(ImbotConfiguration.get().getPhoneBookURL(), username, password);
        HttpURLConnection urlConn = rr.getConnection(null);
        if (rr.request("GET", urlConn, null)) {
          try (InputStream in = urlConn.getInputStream()) {
            return convertToString(in);
          }
        }
        LOG.error("getSCSDirectoryXml bad response: " + rr.getResponseCode() + " " + rr.getResult() + "username:" + username);
      } catch (Exception e) {
          LOG.error("getSCSDirectoryXml exception: ", e);
      }
        return null;
    }

    /**
     * Returns the text of the first child of the first descendant named sTag. A missing tag, or an
     * empty one such as <number/>, makes item(0) null; the resulting exception is caught and "" is
     * returned.
     */
    private String getTagValue(String sTag, Element eElement) {
        try {
          NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();
          Node nValue = nlList.item(0);
          return (nValue.getNodeValue()==null) ? "" : nValue.getNodeValue();
        } catch (Exception ex) {
          return "";
        }
 
      }

    /**
     * Maps each <entry> element to one entry. The full name is first + " " + last, so a missing
     * last name gives "Ann ". Id and personal id are both the hash of the number, so entries that
     * share a number share an id.
     */
    public List<SerializableDirectoryEntry> parseSCSPhonebook(InputStream stream) {
        List<SerializableDirectoryEntry> list = new ArrayList<>();

        try {
          DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
          // do not resolve external entities or DTDs from the phonebook document
          dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          dbFactory.setExpandEntityReferences(false);
          DocumentBuilder dBuilder;
          dBuilder = dbFactory.newDocumentBuilder();
          Document doc = dBuilder.parse(stream);
          Node nNode;
          doc.getDocumentElement().normalize();
          NodeList nList = doc.getElementsByTagName("entry");
          for (int temp = 0; temp < nList.getLength(); temp++) {
            nNode = nList.item(temp);
            SerializableDirectoryEntry directoryEntry = new SerializableDirectoryEntry();

            Element eElement = (Element) nNode;
            
            directoryEntry.setFirstName(getTagValue("first-name", eElement));
            directoryEntry.setLastName(getTagValue("last-name", eElement));
            directoryEntry.setFullName(directoryEntry.getFirstName() + " " + directoryEntry.getLastName());
            directoryEntry.setPrimaryPhone(getTagValue("number", eElement));
            directoryEntry.setWorkPhone(getTagValue("number", eElement));
            directoryEntry.setId(directoryEntry.getWorkPhone().hashCode());
            directoryEntry.setPersonalId(directoryEntry.getWorkPhone().hashCode());

            // Contact information is optional, and only its first element is read. With no imId
            // the XMPP id becomes "@" followed by the domain.
            NodeList nListci = eElement.getElementsByTagName("contact-information");
            if (nListci != null && nListci.getLength() > 0) {
              Node ciNode = nListci.item(0);
              Element eElement2 = (Element) ciNode;
              directoryEntry.setHomePhone(getTagValue("homePhoneNumber", eElement2));
              directoryEntry.setMobilePhone(getTagValue("cellPhoneNumber", eElement2));
              directoryEntry.setPrimaryEmail(getTagValue("emailAddress", eElement2));
              directoryEntry.setWorkEmail(getTagValue("emailAddress", eElement2));
              directoryEntry.setOtherEmail(getTagValue("alternateEmailAddress", eElement2));
              directoryEntry.setXmppIds(getTagValue("imId", eElement2) + "@" + ImbotConfiguration.get().getSipxchangeDomainName());
            }
            list.add(directoryEntry);
          }
        } catch (Exception e) {
          e.printStackTrace();
          // a phonebook that can't be read is a failed fetch, not an empty directory
          return null;
        }
        return list;
    }
    /**
     * Send notification when the IPO system directory changes.
     */
    public synchronized void systemDirectoryHasChanged() {
        if (sInstance != null) {
            sInstance.notify();
        }
    }

    public void run() {
      synchronized(this) {
        // Restored under the lock so getDeltas and getCurrentVersion see either nothing or the
        // whole restored snapshot.
        mMostRecentDirectorySnapshot = DirectorySnapshot.restoreMostRecent();
      }

      // Fetches once before looping so the snapshot is current without waiting for the first
      // change or poll.
      if (directoryType == IPOFFICE) {
        handleDirectorySearchResponse(IPOServlet.getDirectory(null));
      } else {
        createNewDirectorySnapshotIfRequired(getSCSDirectory(null));
      }
      while(!mbDone) {
        if (directoryType == IPOFFICE) {
          synchronized(this) {
            try {
              // Waiting releases the monitor so getDeltas and other callers can run. Both an
              // interrupt and a spurious wakeup lead to a refetch, which creates no version when
              // the list is unchanged.
              wait();
            } catch (InterruptedException ie) {
            }
            DirectorySearchResponse resp = IPOServlet.getDirectory(null);
            handleDirectorySearchResponse(resp);
          }
        } else {
          try {
            // An interrupt only shortens this wait; polling continues.
            Thread.sleep(20000);
          } catch (InterruptedException ie) {
          }
          createNewDirectorySnapshotIfRequired(getSCSDirectory(null));
        }
      }
    }

    private DirectoryManager(int type) {
        super("DirectoryManager-Thread");
        // Set before start() so the new thread reads the right type.
        directoryType = type;
        start();
    }


    /**
     * Converts every contact and hands the list on. A null response is logged and leaves the
     * snapshot as it is.
     */
    public synchronized void handleDirectorySearchResponse(DirectorySearchResponse resp) {
      if (resp != null) {
        LOG.info("DirectoryManager received DirectorySearchResponse from IPO");

        List<SerializableDirectoryEntry> serializableDirEntries = new ArrayList<>();

        List<DirectoryContact> list = resp.getList().getContact();

        for (DirectoryContact contact : list) {
          serializableDirEntries.add(getNewSerializableDirectoryEntry(contact));
        }

        createNewDirectorySnapshotIfRequired(serializableDirEntries);
      } else {
        LOG.error("DirectoryManager received null DirectorySearchResponse");
      }
    }

    /**
     * A null list leaves everything unchanged. The new snapshot becomes current only when
     * compareTo returns false; for example, a stored version of 4 makes it version 5, and with no
     * stored snapshot it becomes version 1.
     */
    private synchronized void createNewDirectorySnapshotIfRequired(List<SerializableDirectoryEntry> directoryEntries) {
        LOG.info("DirectoryManager createNewDirectorySnapshotIfRequired");
        if (directoryEntries == null) {
            return;
        }
        DirectorySnapshot snapshot = new DirectorySnapshot();
        for (SerializableDirectoryEntry dirEntry : directoryEntries) {
            snapshot.addEntry(dirEntry);
        }

        if (!snapshot.compareTo(mMostRecentDirectorySnapshot)) {
            LOG.debug("DirectoryManager new DirectorySnapshot is more recent than stored version");
            snapshot.setVersion(getNextVersion());
            mMostRecentDirectorySnapshot = snapshot;
            persistToStorage();
        }

    }

    /**
     * The last name is added only when it is non-empty: "Ann" and "Lee" give "Ann Lee", while
     * "Ann" and "" give "Ann". Group and XMPP ids are joined with a trailing ";", e.g. groups 3
     * and 7 give "3;7;"; no groups give "".
     */
    public static SerializableDirectoryEntry getNewSerializableDirectoryEntry(DirectoryContact contact) {
        SerializableDirectoryEntry newEntry = new SerializableDirectoryEntry();
        newEntry.setId(contact.getId());
        newEntry.setPersonalId(contact.getPersonalId());
        if (contact.getLastName().length() > 0) {
            newEntry.setFullName(contact.getFirstName() + " " + contact.getLastName());
        } else {
            newEntry.setFullName(contact.getFirstName());
        }
        newEntry.setFirstName(contact.getFirstName());
        newEntry.setLastName(contact.getLastName());
        newEntry.setPrimaryPhone(contact.getPrimaryPhone());
        newEntry.setWorkPhone(contact.getWorkPhone());
        newEntry.setHomePhone(contact.getHomePhone());
        newEntry.setOtherPhone(contact.getOtherPhone());
        newEntry.setMobilePhone(contact.getMobilePhone());
        newEntry.setPrimaryEmail(contact.getPrimaryEmail());
        newEntry.setWorkEmail(contact.getWorkEmail());
        newEntry.setPersonalEmail(contact.getPersonalEmail());
        newEntry.setOtherEmail(contact.getOtherEmail());
        newEntry.setWebConfUrl(contact.getWebConfUrl());
                String concatenatedGroupIds = "";
        for (DirectoryContactGroup group : contact.getGroups()) {
            concatenatedGroupIds += group.getGroupID() + ";";
        }
        newEntry.setGroupIds(concatenatedGroupIds);
        String concatenatedXmppIds = "";
        for (String xmppId : contact.getXmppIds()) {
            concatenatedXmppIds += xmppId + ";";
        }
        newEntry.setXmppIds(concatenatedXmppIds);

        return newEntry;

    }


    /**
     * Schedules a save only when none is pending, so later changes in the 20-second window don't
     * reschedule it. The timer saves whatever snapshot is newest when it fires; versions 5 and 6
     * within 20 seconds lead to only 6 being written.
     */
    private synchronized void persistToStorage() {
        if (mPersistenceTimer == null) {
            LOG.debug("DirectoryManager scheduling persistence of new directory snapshot");
            mPersistenceTimer = new Timer();
            mPersistenceTimer.schedule(new TimerTask() {
                public void run() {
                    DirectoryManager.this.handlePersistenceTimerEvent();
                }
            }, PERSISTENCE_DELAY_IN_MS);
        }
    }

    /**
     * Clearing the timer lets the next change schedule a new save.
     */
    protected synchronized void handlePersistenceTimerEvent() {
        if (mMostRecentDirectorySnapshot != null) {
            LOG.debug("DirectoryManager saving new version of directory: " + mMostRecentDirectorySnapshot.getVersion());
            mMostRecentDirectorySnapshot.save();
        }
        mPersistenceTimer = null;
    }

    /**
     * Called only from synchronized methods, so reading and incrementing the version happen under
     * the lock.
     */
    private int getNextVersion() {
        return getCurrentVersion() + 1;
    }

    /**
     * Returns 0 when no snapshot has been restored or built.
     */
    public synchronized int getCurrentVersion() {
        if (null == mMostRecentDirectorySnapshot) {
            return 0;
        } else {
            return mMostRecentDirectorySnapshot.getVersion();
        }
    }

    /**
     * The snapshot fills the two lists with changes since fromVersion, and the returned version is
     * the current one for the caller's next request.
     */
    public synchronized DeltasResult getDeltas(int fromVersion) {
        if (mMostRecentDirectorySnapshot != null) {
            List<SerializableDirectoryEntry> addedEntries = new ArrayList<SerializableDirectoryEntry>();
            List<SerializableDirectoryEntry> deletedEntries = new ArrayList<SerializableDirectoryEntry>();
            int rc = mMostRecentDirectorySnapshot.getDeltas(fromVersion, addedEntries, deletedEntries);
            // -1 means the requested version is too old for an incremental update
            boolean fullResyncRequired = rc == -1;
            return new DeltasResult(true, addedEntries, deletedEntries, getCurrentVersion(), fullResyncRequired);
        } else {
            return new DeltasResult(false, null, null, -1, false);
        }
    }

}

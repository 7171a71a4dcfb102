/*
 * Holds one version of a directory as a list of entries, saves it to a serialized file named after
 * its version, loads it back, and computes what changed between two versions. Entries are appended
 * unsorted and sorted by id lazily in getSortedEntries, which compareTo and getDeltas both rely
 * on. Every file name comes from generateFilename, which joins the shared static snapshot
 * directory with the version written as eight hex digits. restoreMostRecent picks the highest such
 * name, and extractVersionFromFilename reads the version back out of it. Failed saves and loads
 * are logged at debug level and reported only through a false or null result.
 */
package org.renratro.sipximbot.directory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Contains a single snapshot of the directory.  A snapshot may be persisted to disk,
 * meaning that the snapshot may be retrieved later.
 * 
 * The snapshot maintains a local list, in ascending id-order, of directory entries.
 * A snapshot is able to compare two snapshots to determine the difference between the two in
 * terms of added and deleted entries.
 */
public class DirectorySnapshot implements Serializable {
    private static final long serialVersionUID = 1L;
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
    private static final String SNAPSHOT_FILENAME_PREFIX = "DirSnapShot-";
    private static final String SERIALIZED_SNAPSHOT_FILE_EXTENSION = ".ser";
    /**
     * Shared by every snapshot in the process, so set it before saving or restoring.
     * generateFilename always appends '/' to it, so the default empty string yields paths that
     * start at '/'.
     */
    private static String sSnapshotDirectory = "";

    /**
     * Records whether mEntries is currently in id order; addEntry clears it and getSortedEntries
     * sets it after sorting in place.
     */
    private boolean mbSorted = false;
    Date mTimestamp;
    int mVersion = -1;
    protected List<SerializableDirectoryEntry> mEntries;
    
    public DirectorySnapshot(int version) {
        mEntries = new LinkedList<SerializableDirectoryEntry>();
        mVersion = version;
        mTimestamp = Calendar.getInstance().getTime();
    }

    public DirectorySnapshot() {
        mEntries = new LinkedList<SerializableDirectoryEntry>();
    }
    
    protected void addEntry(SerializableDirectoryEntry newEntry) {
            mEntries.add(newEntry);
            mbSorted = false;
    }

    /**
     * Sorts mEntries in place by ascending id only when an addition has happened since the last
     * sort. It returns a read-only view of the same list rather than a copy, so later addEntry
     * calls show through an earlier returned view.
     */
    protected List<SerializableDirectoryEntry> getSortedEntries()
    {
        if (!mbSorted) {
            Collections.sort(mEntries, new Comparator<SerializableDirectoryEntry>() {
                public int compare(SerializableDirectoryEntry object1,
                        SerializableDirectoryEntry object2)
                {
                    // Returns -1, 0 or 1 from direct comparisons, so no subtraction of ids can
                    // overflow; for example, ids 7 and 3 give 1.
                    if (object1.getId() == object2.getId()) {
                        return 0;
                    }
                    if (object1.getId() < object2.getId()) {
                        return -1;
                    }
                    return 1;
                }
            });
            mbSorted = true;
        }
        return Collections.unmodifiableList(mEntries);
    }
    
    /**
     * Pre-increment, so the new value is returned: a fresh no-argument snapshot goes from -1 to 0.
     * Nothing is renamed or saved.
     */
    protected int incrementVersion() {
        return ++mVersion;
    }
    
    public static void setSnapshotDirectory(String snapshotDirectory)
    {
        sSnapshotDirectory = snapshotDirectory;
    }
    
    /**
     * Builds directory + '/' + prefix + zero-padded lowercase hex version + '.ser', so version 26
     * gives '<dir>/DirSnapShot-0000001a.ser'. The fixed width keeps string order equal to numeric
     * order for non-negative versions, which restoreMostRecent depends on.
     */
    public static String generateFilename(int version)
    {
        return new StringBuilder()
        .append(sSnapshotDirectory).append("/")
        .append(SNAPSHOT_FILENAME_PREFIX)
        .append(String.format("%08x", version))
        .append(DirectorySnapshot.SERIALIZED_SNAPSHOT_FILE_EXTENSION).toString();                
    }
    
    /**
     * Finds eight hex digits directly before '.ser' and parses them base 16, so
     * 'DirSnapShot-0000001a.ser' gives 26. It returns -1 when no match exists. It also returns -1
     * when the digits exceed Integer.MAX_VALUE, such as the 'ffffffff' written for version -1,
     * because parseInt then throws.
     */
    public static int extractVersionFromFilename(String filename)
    {
        // The version is written in hexadecimal by generateFilename
        Pattern pattern = Pattern.compile("([0-9a-fA-F]{8})\\.ser");
        Matcher matcher = pattern.matcher(filename);
        int versionToReturn = -1;
        if (matcher.find()) {
            String version = matcher.group(1);
            try {
                versionToReturn = Integer.parseInt(version, 16);                
            } catch (Exception e) {
                LOG.debug("extractVersionFromFilename caught exception: ", e);
            }
        } else {
            LOG.debug("extractVersionFromFilename found invalid snapshot filename: " + filename);            
        }
        return versionToReturn;
    }

    /**
     * Serializes the whole object to the file for mVersion, replacing any file of that name, and
     * returns false if opening or writing throws. Closing the object stream also closes the file
     * stream beneath it.
     */
    boolean save()
    {
        boolean succeeded = true;
        ObjectOutputStream out = null;
        try {
            FileOutputStream fileOut = new FileOutputStream(generateFilename(mVersion));
            out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
        } catch (Exception e) {
            LOG.debug("DirectorySnapshot: caught exception in save()", e);
            succeeded = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOG.debug("DirectorySnapshot: failed to close stream", e);
                }
            }
        }
        return succeeded;
    }
    
    public static DirectorySnapshot restore(int version)
    {
        return restore(generateFilename(version));
    }
    
    /**
     * Lists the names that start with the snapshot prefix, sorts them as strings and restores the
     * last one, which is the highest version. If that file cannot be read, it returns an empty
     * snapshot carrying the version parsed from the name. Null is returned only when no matching
     * file exists.
     */
    public static DirectorySnapshot restoreMostRecent()
    {
        File dir = new File(sSnapshotDirectory);
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(SNAPSHOT_FILENAME_PREFIX);
            }            
        };        
        String[] names = dir.list(filter);
        // File.list returns null when the directory is missing or unreadable, and that case is
        // treated as an empty listing.
        ArrayList<String> snapshotFiles = new ArrayList<String>(Arrays.asList(names == null ? new String[0] : names));
        DirectorySnapshot snapshot = null;
        if (snapshotFiles.size() > 0) {
            Collections.sort(snapshotFiles);
            String mostRecentFilename = snapshotFiles.get(snapshotFiles.size() - 1);
            LOG.debug("DirectorySnapshot: most recent snapshot is " + mostRecentFilename);
            snapshot = restore(sSnapshotDirectory + "/" + mostRecentFilename);
            if (null == snapshot) {
                // The fallback has no entries, so comparing a populated snapshot against it
                // reports every entry as added.
                snapshot = new DirectorySnapshot(extractVersionFromFilename(mostRecentFilename));
            }
        } else {
            LOG.debug("DirectorySnapshot: no snapshots found");
        }
        return snapshot;
    }        

    private static DirectorySnapshot restore(String filename)
    {
        DirectorySnapshot snapshot = null;
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filename);
            in = new ObjectInputStream(fileIn);
            snapshot = (DirectorySnapshot) in.readObject();
        } catch (Exception e) {
            LOG.debug("DirectorySnapshot: caught exception in restore()", e);
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    LOG.debug("DirectorySnapshot: failed to close stream", e);
                }
            }
        }
        return snapshot;
    }    
    
    /**
     * Compare two directory snapshots.  
     * @param otherDirectorySnapshot - directory snapshot to compare with
     * @return true if identical.
     */
    public boolean compareTo(DirectorySnapshot otherDirectorySnapshot)
    {
        // A null argument or differing sizes return false without sorting. Otherwise both lists
        // are sorted by id and compared pairwise with the entries' equals.
        if (otherDirectorySnapshot != null && mEntries.size() == otherDirectorySnapshot.mEntries.size()) {
            List<SerializableDirectoryEntry> myList = getSortedEntries();
            List<SerializableDirectoryEntry> otherList = otherDirectorySnapshot.getSortedEntries();
            return myList.equals(otherList);
        } else {
            return false;
        }
    }
    
    /**
     * Find the differences between this snapshot and the stored snapshot of the given version.
     */
    public int getDeltas(int version, List<SerializableDirectoryEntry> addedEntries, List<SerializableDirectoryEntry> deletedEntries)
    {
        // The lists are emptied here; the snapshot overload only appends to whatever they already
        // hold.
        addedEntries.clear();
        deletedEntries.clear();
        // Equal versions count as unchanged without reading disk, even if this snapshot's entries
        // differ from the stored file.
        if (version == mVersion) {
            return 0;
        }
        return getDeltas(restore(version), addedEntries, deletedEntries);
    }
    
    /**
     * Find the differences between two snapshots.
     */
    public int getDeltas(DirectorySnapshot otherSnapshot, List<SerializableDirectoryEntry> addedEntries, List<SerializableDirectoryEntry> deletedEntries)
    {        
        // When the stored version could not be restored, every current entry is added in its
        // present order, and -1 signals the missing baseline.
        if (otherSnapshot == null) {
            addedEntries.addAll(mEntries);
            return -1;
        }
        // Both arrays are in ascending id order, so one merge pass classifies every id. Example:
        // this snapshot has ids 1, 3, 4 and the other has 1, 2, 4, with entry 4 changed. Id 1
        // matches, 2 is deleted, 3 is added and 4 is added as changed, giving added [3, 4] and
        // deleted [2].
        SerializableDirectoryEntry[] thisEntries = getSortedEntries().toArray(new SerializableDirectoryEntry[0]);
        int thisIndex = 0;
        SerializableDirectoryEntry[] otherEntries = otherSnapshot.getSortedEntries().toArray(new SerializableDirectoryEntry[0]);
        int otherIndex = 0;
        while (otherIndex < otherEntries.length && thisIndex < thisEntries.length) {
            if (otherEntries[otherIndex].getId() == thisEntries[thisIndex].getId()) {
                // Same id: report as added if the contents changed
                if (!otherEntries[otherIndex].equals(thisEntries[thisIndex])) {
                    addedEntries.add(thisEntries[thisIndex]);                    
                }
                ++thisIndex;
                ++otherIndex;
            } else if (otherEntries[otherIndex].getId() < thisEntries[thisIndex].getId()) {
                // Other entry id < this entry id, then that entry must be deleted
                deletedEntries.add(otherEntries[otherIndex]);
                ++otherIndex;                                
            } else {
                // Otherwise, thisEntries < other, so we need to add it
                addedEntries.add(thisEntries[thisIndex]);
                ++thisIndex;
            }
        }
        // If there are tails leftover, we can handle them both the same way.
        while (thisIndex < thisEntries.length) {
            addedEntries.add(thisEntries[thisIndex]);
            ++thisIndex;
        }
        // At most one tail remains after the merge. Leftover other entries have ids above every
        // current id, so they count as deleted.
        while (otherIndex < otherEntries.length) {
            deletedEntries.add(otherEntries[otherIndex]);
            ++otherIndex;
        }
        return 0;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getVersion() {
        return mVersion;
    }
}

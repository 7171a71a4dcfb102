/*
 * Reply describing directory changes: the current version number, records to add, ids of records
 * to delete, counts of adds and deletes, and a full resync flag. The two repeated parts are
 * MultiElements, one of DirectoryRecord and one of plain ints; new entries are appended through
 * the addNew methods and then filled. Scalar values go through forwarding getters and setters, and
 * notifyHandler routes the message to the handler's directory deltas method.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class DirectoryDeltasResponse extends PaucGenericResponse {
    private PullParsableIntType mCurrentVersion = new PullParsableIntType("currentVersion", false, this);
    private MultiElement<DirectoryRecord> mDirectoryRecords = new MultiElement<DirectoryRecord>(
            new DirectoryRecord.DirectoryRecordFactory(), "directoryRecord", false, this);
    private PullParsableBooleanType mFullResync = new PullParsableBooleanType("fullResync", false, this);
    /**
     * numAdd and numDelete are stored on their own; nothing here derives them from or checks them
     * against the sizes of the two lists, so setting numAdd to 3 and adding two records leaves
     * both values as given.
     */
    private PullParsableIntType mNumAdd = new PullParsableIntType("numAdd", false, this);
    private PullParsableIntType mNumDelete = new PullParsableIntType("numDelete", false, this);
    /**
     * Each id to delete is its own PullParsableIntType built by the int factory, so a caller sets
     * the number on the returned object, for example addNewRecordsToDelete().setValue(42).
     */
    private MultiElement<PullParsableIntType> mRecordsToDeletes = new MultiElement<PullParsableIntType>(
            new PullParsableIntType.PullParsableIntTypeFactory(), "recordsToDelete", false, this);

    public DirectoryDeltasResponse(String messageId) {
        super(messageId);
    }

    public DirectoryDeltasResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleDirectoryDeltasResponseMessage(this);
    }

    public int getCurrentVersion() {
        return mCurrentVersion.getValue();
    }

    public void setCurrentVersion(int value) {
        mCurrentVersion.setValue(value);
    }

    public List<DirectoryRecord> getDirectoryRecords() {
        return mDirectoryRecords.getElements();
    }

    public DirectoryRecord addNewDirectoryRecord() {
        return mDirectoryRecords.addNewElement();
    }

    public boolean getFullResync() {
        return mFullResync.getValue();
    }

    public void setFullResync(boolean value) {
        mFullResync.setValue(value);
    }

    public int getNumAdd() {
        return mNumAdd.getValue();
    }

    public void setNumAdd(int value) {
        mNumAdd.setValue(value);
    }

    public int getNumDelete() {
        return mNumDelete.getValue();
    }

    public void setNumDelete(int value) {
        mNumDelete.setValue(value);
    }

    /**
     * Returns the wrapper objects, not ints; read each number with getValue.
     */
    public List<PullParsableIntType> getRecordsToDeletes() {
        return mRecordsToDeletes.getElements();
    }

    public PullParsableIntType addNewRecordsToDelete() {
        return mRecordsToDeletes.addNewElement();
    }
}

/*
 * Models a query response holding a list of directory records and a version number. Records live
 * in a MultiElement that builds each new DirectoryRecord through a factory under the
 * "directoryRecord" name. Callers add a record with addNewDirectoryRecord and then fill in the
 * returned object. The category comes from PaucGenericResponse, since only the subcategory is
 * overridden.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryRecord;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class PersonalDirectoryResponse extends PaucGenericResponse {
    public PersonalDirectoryResponse(String messageId) {
        super(messageId);
    }

    public PersonalDirectoryResponse() {
    }

    private MultiElement<DirectoryRecord> mDirectoryRecords = new MultiElement<DirectoryRecord>(
            new DirectoryRecord.DirectoryRecordFactory(), "directoryRecord", false, this);
    private PullParsableIntType mVersion = new PullParsableIntType("version", false, this);

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler lHandler) {
        lHandler.handlePersonalDirectoryResponseMessage(this);
    }

    public List<DirectoryRecord> getDirectoryRecords() {
        return mDirectoryRecords.getElements();
    }

    /**
     * Returns the record that the MultiElement created, so populate it after adding. There is no
     * method here that takes an already built DirectoryRecord.
     */
    public DirectoryRecord addNewDirectoryRecord() {
        return mDirectoryRecords.addNewElement();
    }

    public int getVersion() {
        return mVersion.getValue();
    }

    public void setVersion(int lVersion) {
        mVersion.setValue(lVersion);
    }
}

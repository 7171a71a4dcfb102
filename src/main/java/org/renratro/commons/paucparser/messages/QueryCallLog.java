/*
 * Models a request-category query for the call log, with a call log type object and two int
 * elements, maxRecords and numberOfDays, each read and written through paired accessors. It
 * matches QueryCallHistory except that the range is given as a day count instead of a TimePeriod.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallLogType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class QueryCallLog extends PaucMessage {
    public QueryCallLog(String messageId) {
        super(messageId);
    }

    public QueryCallLog() {
    }

    private CallLogType mCallLogType = new CallLogType("callLogType", true, this);
    /**
     * Both int elements are built with false as the second argument, while callLogType uses true.
     */
    private PullParsableIntType mMaxRecords = new PullParsableIntType("maxRecords", false, this);
    private PullParsableIntType mNumberOfDays = new PullParsableIntType("numberOfDays", false, this);

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Query;
    }

    @Override
    public void notifyHandler(PaucMessageHandler lHandler) {
        lHandler.handleQueryCallLogMessage(this);
    }

    public CallLogType getCallLogType() {
        return mCallLogType;
    }

    public int getMaxRecords() {
        return mMaxRecords.getValue();
    }

    public void setMaxRecords(int lMaxRecords) {
        mMaxRecords.setValue(lMaxRecords);
    }

    public int getNumberOfDays() {
        return mNumberOfDays.getValue();
    }

    public void setNumberOfDays(int lNumberOfDays) {
        // The value is handed to the element as is; this class applies no range check to it.
        mNumberOfDays.setValue(lNumberOfDays);
    }
}

/*
 * Models a request-category query for call history, carrying a call log type object, an int
 * maximum record count and a time period object. The two complex fields are exposed as mutable
 * objects with no setters, while maxRecords has a getter and setter over its int element.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallLogType;
import org.renratro.commons.paucparser.messages.complextypes.TimePeriod;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class QueryCallHistory extends PaucMessage {
    public QueryCallHistory(String messageId) {
        super(messageId);
    }

    public QueryCallHistory() {
    }

    private CallLogType mCallLogType = new CallLogType("callLogType", true, this);
    /**
     * maxRecords is the only element built with false as the second argument; callLogType and
     * timePeriod use true.
     */
    private PullParsableIntType mMaxRecords = new PullParsableIntType("maxRecords", false, this);
    /**
     * The fields are the same as in QueryCallLog, except that this TimePeriod object takes the
     * place of the numberOfDays int.
     */
    private TimePeriod mTimePeriod = new TimePeriod("timePeriod", true, this);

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
        lHandler.handleQueryCallHistoryMessage(this);
    }

    /**
     * Returns the field itself, so callers set the log type on it directly.
     */
    public CallLogType getCallLogType() {
        return mCallLogType;
    }

    public int getMaxRecords() {
        return mMaxRecords.getValue();
    }

    public void setMaxRecords(int lMaxRecords) {
        mMaxRecords.setValue(lMaxRecords);
    }

    public TimePeriod getTimePeriod() {
        return mTimePeriod;
    }
}

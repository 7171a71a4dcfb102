/*
 * Reads and clears the user's call log held on the one-X portal through IPOServlet. QueryCallLog
 * and QueryCallHistory both go through select, which fetches the whole log, filters by call type
 * and optional from and to dates, sorts newest first and sets the response code. addRecords then
 * copies at most maxRecords entries into the response through fillRecord. deleteHistory is
 * separate from process, which does not handle ClearCallLogs. Without a portal, each path answers
 * through setNotSupported.
 */
package org.renratro.imbotcmds;

import com.avaya.common.csta.CallLogEntry;
import com.avaya.common.csta.CallType;
import com.avaya.common.csta.extensions.AnonymousEndPointType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.CallHistoryResponse;
import org.renratro.commons.paucparser.messages.CallLogResponse;
import org.renratro.commons.paucparser.messages.ClearCallLogs;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.QueryCallHistory;
import org.renratro.commons.paucparser.messages.QueryCallLog;
import org.renratro.commons.paucparser.messages.complextypes.CallDirection;
import org.renratro.commons.paucparser.messages.complextypes.CallLogType.CallLogTypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.CallRecord;
import org.renratro.commons.paucparser.messages.complextypes.CallTermination;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.Localizer;

/**
 * The user's call log on the one-X portal: records of one type, newest first, cut to a number
 * of records and to a time span; and clearing entries of it.
 */
public class History extends ImbotCommand {
    /**
     * Null when built with the two-argument constructor; process then sends nothing, since none of
     * its instanceof checks match.
     */
    private PaucMessage m_request;

    public History(FullUser user, Localizer localizer, PaucMessage request) {
        super(user, localizer, true);
        m_request = request;
    }

    public History(FullUser user, Localizer localizer) {
        super(user, localizer, true);
    }

    /**
     * Answers QueryCallLog (the last numberOfDays days) or QueryCallHistory (the time period).
     */
    @Override
    public void process(Chat chat) {
        if (m_request instanceof QueryCallLog) {
            QueryCallLog msg = (QueryCallLog) m_request;
            CallLogResponse resp = new CallLogResponse(msg.getId());
            Date from = null;
            // Zero or a negative numberOfDays means no lower limit; e.g. 7 sets from to now minus
            // 604800000 ms.
            if (msg.getNumberOfDays() > 0) {
                // The L suffix makes the multiplication long, so a large day count does not wrap
                // as an int.
                from = new Date(System.currentTimeMillis() - msg.getNumberOfDays() * 86400000L);
            }
            List<CallLogEntry> entries = select(resp, msg.getCallLogType().getCallLogType(), from, null);
            // resp::addNewCallRecord creates one record per entry kept; isPartial tells the client
            // that more entries matched than were sent.
            resp.setIsPartial(addRecords(entries, msg.getMaxRecords(), resp::addNewCallRecord));
            sendResponse(chat, resp);
        } else if (m_request instanceof QueryCallHistory) {
            QueryCallHistory msg = (QueryCallHistory) m_request;
            CallHistoryResponse resp = new CallHistoryResponse(msg.getId());
            List<CallLogEntry> entries = null;
            try {
                Date from = protocolDateFormat().parse(msg.getTimePeriod().getTimePeriodStart().trim());
                String end = msg.getTimePeriod().getTimePeriodEnd();
                // A missing end means no upper limit; both ends are trimmed before parsing.
                Date to = end == null ? null : protocolDateFormat().parse(end.trim());
                entries = select(resp, msg.getCallLogType().getCallLogType(), from, to);
            } catch (ParseException e) {
                // On a bad date entries stays null, so addRecords adds nothing and returns false,
                // and this 400 is what is sent.
                resp.setResponseCode(400);
                resp.setResponseDetails("time period not as dd-MM-yyyy HH:mm:ss Z");
            }
            resp.setIsPartial(addRecords(entries, msg.getMaxRecords(), resp::addNewCallRecord));
            sendResponse(chat, resp);
        }
    }

    /**
     * Deletes the entries with the given ids; without ids, the entries of the given type (all
     * entries without type).
     */
    public void deleteHistory(Chat chat, ClearCallLogs msg) {
        GenericResponse resp = new GenericResponse(msg.getId());
        if (s_onexURL == null) {
            setNotSupported(resp);
            sendResponse(chat, resp);
            return;
        }
        // With no ids, the matching entries' ids are appended to the message itself, so the portal
        // deletes by ids in both cases.
        if (msg.getIds().isEmpty()) {
            CallLogTypeEnum type = msg.getCallLogType().getCallLogType();
            List<CallLogEntry> entries = select(resp, type == null ? CallLogTypeEnum.all : type, null, null);
            // select has already set 500 when the log could not be read.
            if (entries == null) {
                sendResponse(chat, resp);
                return;
            }
            for (CallLogEntry entry : entries) {
                msg.addNewIds().setValue(String.valueOf(entry.getId()));
            }
        }
        for (PullParsableStringType id : msg.getIds()) {
            // Every id is checked before anything is deleted; on the first failure this method
            // returns without sending a response itself.
            if (!isValidId(chat, resp, id.getValue())) {
                return;
            }
        }
        resp.setResponseCode(IPOServlet.deleteCallLog(m_user, msg));
        sendResponse(chat, resp);
    }

    /**
     * @return whether entries were left out for maxRecords
     */
    private boolean addRecords(List<CallLogEntry> entries, int maxRecords, Supplier<CallRecord> records) {
        if (entries == null) {
            return false;
        }
        // maxRecords of zero or less means no limit; e.g. 30 entries with maxRecords 20 sends the
        // newest 20 and reports partial.
        boolean isPartial = maxRecords > 0 && entries.size() > maxRecords;
        for (CallLogEntry entry : isPartial ? entries.subList(0, maxRecords) : entries) {
            fillRecord(records.get(), entry);
        }
        return isPartial;
    }

    /**
     * Reads the user's call log from the portal and sets the response code.
     * @param from null for no lower limit
     * @param to null for no upper limit
     * @return the entries of the type within the limits, newest first; null on error
     */
    private List<CallLogEntry> select(PaucGenericResponse resp,
            CallLogTypeEnum type, Date from, Date to) {
        if (s_onexURL == null) {
            setNotSupported(resp);
            return null;
        }
        List<CallLogEntry> log = IPOServlet.getCallLog(m_user);
        if (log == null) {
            resp.setResponseCode(500);
            return null;
        }
        List<CallLogEntry> entries = new ArrayList<CallLogEntry>();
        for (CallLogEntry entry : log) {
            // Both missed types count as missed and only OUTGOING as outbound, so the inbound type
            // also keeps missed calls.
            boolean missed = entry.getCallType() == CallType.MISSED_COVERAGE
                    || entry.getCallType() == CallType.MISSED_LOST;
            boolean outbound = entry.getCallType() == CallType.OUTGOING;
            // Any other type, such as all, keeps every entry.
            if ((type == CallLogTypeEnum.missed && !missed) || (type == CallLogTypeEnum.inbound && outbound)
                    || (type == CallLogTypeEnum.outbound && !outbound)) {
                continue;
            }
            Date time = time(entry);
            // Limits are inclusive: before and after are strict, so an entry exactly at from or to
            // is kept.
            if ((from != null && time.before(from)) || (to != null && time.after(to))) {
                continue;
            }
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<CallLogEntry>() {
            public int compare(CallLogEntry a, CallLogEntry b) {
                // Comparing b to a reverses the natural order to newest first, which addRecords
                // relies on when it keeps the head of the list.
                return time(b).compareTo(time(a));
            }
        });
        // 200 is set only after a successful read, even when no entry matched.
        resp.setResponseCode(200);
        return entries;
    }

    private static Date time(CallLogEntry entry) {
        // Filtering, sorting and the record date all use this conversion of the entry's timestamp.
        return entry.getCallTimestamp().toGregorianCalendar().getTime();
    }

    /**
     * Fills the record as IPOServlet does for a call log event.
     */
    private void fillRecord(CallRecord callRecord, CallLogEntry entry) {
        callRecord.setId(String.valueOf(entry.getId()));
        callRecord.setDate(protocolDateFormat().format(time(entry)));
        callRecord.setNumCalls(entry.getNumberOfCalls());
        // Direction and termination are set independently, so a missed call is inbound and
        // abandoned.
        if (entry.getCallType() == CallType.OUTGOING) {
            callRecord.getCallDirection().setCallDirection(CallDirection.CallDirectionEnum.outbound);
        } else {
            callRecord.getCallDirection().setCallDirection(CallDirection.CallDirectionEnum.inbound);
        }
        if (entry.getCallType() == CallType.MISSED_COVERAGE || entry.getCallType() == CallType.MISSED_LOST) {
            callRecord.getCallTermination().setCallTermination(CallTermination.CallTerminationEnum.abandoned);
        } else {
            callRecord.getCallTermination().setCallTermination(CallTermination.CallTerminationEnum.complete);
        }
        // A null dialback number is treated as empty, which also skips the SIP id below.
        String remoteNumber = entry.getDialbackNumber() == null ? "" : entry.getDialbackNumber();
        CallableUserDetails details = callRecord.getCallableUserDetails();
        details.setExtension(remoteNumber);
        details.setIsLocal(!entry.isExternal());
        // Withheld and external anonymous callers get a localized label in place of any name the
        // entry carries.
        if (entry.getOtherEndAnonymousType() == AnonymousEndPointType.WITHHELD) {
            details.setName(localize("withheld"));
        } else if (entry.getOtherEndAnonymousType() == AnonymousEndPointType.EXTERNAL) {
            details.setName(localize("external"));
        } else {
            details.setName(entry.getCallingPartyName() == null ? "" : entry.getCallingPartyName());
        }
        if (remoteNumber.length() > 0) {
            details.setSipId(extensionToUrl(remoteNumber));
        }
        if (!entry.isExternal()) {
            updateJidAndPhotoHash(details, remoteNumber);
        }
        callRecord.setDuration(entry.getDuration());
    }
}

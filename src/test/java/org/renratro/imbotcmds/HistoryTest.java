package org.renratro.imbotcmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.messages.CallHistoryResponse;
import org.renratro.commons.paucparser.messages.CallLogResponse;
import org.renratro.commons.paucparser.messages.ClearCallLogs;
import org.renratro.commons.paucparser.messages.NotifyCallLogsChanged;
import org.renratro.commons.paucparser.messages.QueryCallHistory;
import org.renratro.commons.paucparser.messages.QueryCallLog;
import org.renratro.commons.paucparser.messages.complextypes.CallLogChangeType.CallLogChangeTypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.CallLogType.CallLogTypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.CallRecord;
import org.renratro.commons.paucparser.messages.complextypes.CallTermination.CallTerminationEnum;

public class HistoryTest {
    private static final String CAROL = "carol@localhost";
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();
    /**
     * Shared by both tests and stopped once after them.
     */
    private static OneXTestBed s_bed;
    /**
     * Counter behind the request ids h1, h2 and so on; the bed returns the first reply carrying
     * the request's id, so a reused id could pick up the wrong reply.
     */
    private static int s_id;

    /** Carol's call log: 1 outbound an hour ago, 2 missed withheld 2 days, 3 inbound 3 days, 4 missed 10 days ago. */
    @BeforeClass
    public static void setUp() throws Exception {
        String log = "";
        // Each entry closes the type attribute and adds more attributes, so the first call becomes
        // type='OUTGOING' number='202' name='Bob Baker'.
        String[] calls = {"OUTGOING' number='202' name='Bob Baker", "MISSED_LOST' number='' anonymous='WITHHELD",
            "INCOMING' number='201' name='Alice Able", "MISSED_COVERAGE' number='5550100' external='true"};
        int[] hoursAgo = {1, 48, 72, 240};
        for (int i = 0; i < calls.length; i++) {
            // The time is an ISO-8601 UTC instant cut to whole seconds; ids run 1 to 4 from the
            // newest call to the oldest.
            log += "<callLog id='" + (i + 1) + "' type='" + calls[i] + "' time='"
                    + Instant.now().minus(hoursAgo[i], ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS) + "'/>";
        }
        // the PBX of the example data, with this log for Carol
        String pbx = new String(Files.readAllBytes(new File("stubs/onex-data.xml").toPath()), StandardCharsets.UTF_8);
        File data = s_folder.newFile("onex.xml");
        // With (?s) the dot also matches newlines, and the lazy groups replace only the body of
        // the first user element with ext 203, up to its first closing tag; quoteReplacement keeps
        // any $ or backslash in the log literal.
        Files.write(data.toPath(), pbx.replaceFirst("(?s)(<user ext=\"203\".*?>).*?(</user>)",
                "$1" + Matcher.quoteReplacement(log) + "$2").getBytes(StandardCharsets.UTF_8));
        s_bed = new OneXTestBed(s_folder.newFolder(), data);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        s_bed.stop();
    }

    /**
     * A maxRecords or days of 0 leaves that field unset, so the query has no count or day limit.
     */
    private static QueryCallLog log(CallLogTypeEnum type, int maxRecords, int days) {
        QueryCallLog query = new QueryCallLog();
        query.setId("h" + ++s_id);
        query.getCallLogType().setCallLogType(type);
        if (maxRecords > 0) {
            query.setMaxRecords(maxRecords);
        }
        if (days > 0) {
            query.setNumberOfDays(days);
        }
        return query;
    }

    /**
     * Renders the record ids as List.toString does, for example "[1, 2, 3, 4]".
     */
    private static String ids(List<CallRecord> records) {
        List<String> ids = new ArrayList<String>();
        for (CallRecord record : records) {
            ids.add(record.getId());
        }
        return ids.toString();
    }

    /**
     * Formats in UTC, so the offset is always +0000; the long literal keeps the product from
     * overflowing int, which would otherwise happen above 596 hours.
     */
    private static String hoursAgo(int hours) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    @Test
    public void callLogAndHistoryAreQueriedAndCleared() throws Exception {
        // With no limits, all four records come back, newest first, and the response is not
        // partial.
        CallLogResponse all = (CallLogResponse) s_bed.request(CAROL, log(CallLogTypeEnum.all, 0, 0));
        assertEquals(200, all.getResponseCode());
        assertEquals("[1, 2, 3, 4]", ids(all.getCallRecords()));
        assertFalse(all.getIsPartial());
        // Record 2, a withheld MISSED_LOST call, comes back named "Withheld" and terminated as
        // abandoned.
        CallRecord withheld = all.getCallRecords().get(1);
        assertEquals("Withheld", withheld.getCallableUserDetails().getName());
        assertEquals(CallTerminationEnum.abandoned, withheld.getCallTermination().getCallTermination());
        // Number 202 in record 1 is resolved to Bob's IM id.
        assertEquals("bob@localhost", all.getCallRecords().get(0).getCallableUserDetails().getImId());

        assertEquals("[2, 4]", ids(((CallLogResponse) s_bed.request(CAROL,
                log(CallLogTypeEnum.missed, 0, 0))).getCallRecords()));
        assertEquals("[1]", ids(((CallLogResponse) s_bed.request(CAROL,
                log(CallLogTypeEnum.outbound, 0, 0))).getCallRecords()));
        // Inbound covers the incoming call and both missed ones, giving [2, 3, 4].
        assertEquals("[2, 3, 4]", ids(((CallLogResponse) s_bed.request(CAROL,
                log(CallLogTypeEnum.inbound, 0, 0))).getCallRecords()));
        // A limit of 2 returns the two newest records and marks the response partial, since more
        // matched.
        CallLogResponse cut = (CallLogResponse) s_bed.request(CAROL, log(CallLogTypeEnum.all, 2, 0));
        assertEquals("[1, 2]", ids(cut.getCallRecords()));
        assertTrue(cut.getIsPartial());
        // Five days is 120 hours, which excludes call 4 at 240 hours; only three records are left,
        // so the limit of 3 cuts nothing and the response is not partial.
        CallLogResponse recent = (CallLogResponse) s_bed.request(CAROL, log(CallLogTypeEnum.all, 3, 5));
        assertEquals("[1, 2, 3]", ids(recent.getCallRecords()));
        assertFalse(recent.getIsPartial());

        QueryCallHistory query = new QueryCallHistory();
        query.setId("h" + ++s_id);
        query.getCallLogType().setCallLogType(CallLogTypeEnum.inbound);
        // The window runs from 100 hours ago to 24 hours ago, which holds the inbound calls 2 (48
        // h) and 3 (72 h); call 4 falls before the window.
        query.getTimePeriod().setTimePeriodStart(hoursAgo(100));
        query.getTimePeriod().setTimePeriodEnd(hoursAgo(24));
        CallHistoryResponse history = (CallHistoryResponse) s_bed.request(CAROL, query);
        assertEquals(200, history.getResponseCode());
        assertEquals("[2, 3]", ids(history.getCallRecords()));

        query.setId("h" + ++s_id);
        // A start time outside the dd-MM-yyyy HH:mm:ss Z format is refused with 400.
        query.getTimePeriod().setTimePeriodStart("yesterday");
        assertEquals(400, ((PaucGenericResponse) s_bed.request(CAROL, query)).getResponseCode());

        ClearCallLogs clear = new ClearCallLogs();
        clear.setId("h" + ++s_id);
        clear.addNewIds().setValue("1");
        assertEquals(200, ((PaucGenericResponse) s_bed.request(CAROL, clear)).getResponseCode());
        // Awaits the change notification by type alone; the bed's parser accepts a deleted record
        // that carries only its id.
        NotifyCallLogsChanged changed = s_bed.await(null, NotifyCallLogsChanged.class);
        assertEquals(CallLogChangeTypeEnum.deleted,
                changed.getCallRecords().get(0).getCallLogChangeType().getCallLogChangeType());
        assertEquals("[2, 3, 4]", ids(((CallLogResponse) s_bed.request(CAROL,
                log(CallLogTypeEnum.all, 0, 0))).getCallRecords()));
        // without ids: the entries of the type
        clear = new ClearCallLogs();
        clear.setId("h" + ++s_id);
        clear.getCallLogType().setCallLogType(CallLogTypeEnum.missed);
        // Clearing the missed type removes 2 and 4, leaving only call 3.
        assertEquals(200, ((PaucGenericResponse) s_bed.request(CAROL, clear)).getResponseCode());
        assertEquals("[3]", ids(((CallLogResponse) s_bed.request(CAROL,
                log(CallLogTypeEnum.all, 0, 0))).getCallRecords()));
    }

    @Test
    public void nonNumericIdIsRefused() throws Exception {
        ClearCallLogs clear = new ClearCallLogs();
        clear.setId("h" + ++s_id);
        // An id that is not a number gets 400.
        clear.addNewIds().setValue("x1");
        assertEquals(400, ((PaucGenericResponse) s_bed.request(CAROL, clear)).getResponseCode());
    }
}

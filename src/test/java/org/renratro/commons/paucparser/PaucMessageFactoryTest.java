package org.renratro.commons.paucparser;

import static org.junit.Assert.*;

import org.junit.Test;
import org.renratro.commons.paucparser.PaucMessageFactory.ValidityCheckMode;
import org.renratro.commons.paucparser.exceptions.BasePaucException;
import org.renratro.commons.paucparser.exceptions.PaucGeneralException;
import org.renratro.commons.paucparser.exceptions.PaucMessageValidityException;
import org.renratro.commons.paucparser.exceptions.UnsupportedPaucMessageException;
import org.renratro.commons.paucparser.messages.CallLogResponse;
import org.renratro.commons.paucparser.messages.CallUser;
import org.renratro.commons.paucparser.messages.ClearCallLogs;
import org.renratro.commons.paucparser.messages.LogOnServer;
import org.renratro.commons.paucparser.messages.ServerInformationResponse;
import org.renratro.commons.paucparser.messages.SetDNDState;
import org.renratro.commons.paucparser.messages.complextypes.CallDirection.CallDirectionEnum;
import org.renratro.commons.paucparser.messages.complextypes.CallFacility.FacilityEnum;
import org.renratro.commons.paucparser.messages.complextypes.CallRecord;

public class PaucMessageFactoryTest {

    private static final String SERVER_INFO = "<message name=\"ServerInformationResponse\" id=\"7\" cat=\"Response\" "
        + "subcat=\"QueryResponse\"><responseCode>%d</responseCode><serverType>IPO</serverType></message>";

    private static PaucMessage parse(String xml, ValidityCheckMode mode) throws Exception {
        return PaucMessageFactory.createMessage(xml, mode);
    }

    @Test
    public void clientRequestIsReadAndBotResponseReadsBack() throws Exception {
        CallUser request = (CallUser) parse("<?xml version=\"1.0\"?>\n<MESSAGE name=\"CallUser\" id=\"42\" cat=\"Request\""
            + " subcat=\"ServerAction\">\n <callFacility> <facility>cell</facility> <nameOrNumber>99</nameOrNumber> "
            + "</callFacility>\n <PartyToCall>Bob &amp; &lt;Al&gt;</PartyToCall><extra><a>x</a></extra>\n</MESSAGE>",
            ValidityCheckMode.ALWAYS);
        assertEquals("42", request.getId());
        assertEquals("Bob & <Al>", request.getPartyToCall());
        assertEquals(FacilityEnum.cell, request.getCallFacility().getFacility());
        assertEquals("99", request.getCallFacility().getNameOrNumber());
        assertNull(request.getSubject());

        CallLogResponse response = new CallLogResponse(request.getId());
        response.setResponseCode(200);
        response.setIsPartial(true);
        for (String name : new String[] {"Ann \"A\" & 'B'", "Cy"}) {
            CallRecord record = response.addNewCallRecord();
            record.setId(name + "-id");
            record.setDuration(name.length());
            record.getCallDirection().setCallDirection(CallDirectionEnum.outbound);
            record.getCallableUserDetails().setName(name);
            record.getCallableUserDetails().setExtension("201");
            record.getCallableUserDetails().setIsLocal(true);
        }
        String xml = response.toXml();
        assertFalse(xml.contains("responseDetails"));
        CallLogResponse read = (CallLogResponse) parse(xml, ValidityCheckMode.ALWAYS);
        assertEquals("42", read.getId());
        assertEquals(200, read.getResponseCode());
        assertTrue(read.getIsPartial());
        assertEquals(2, read.getCallRecords().size());
        CallRecord first = read.getCallRecords().get(0);
        assertEquals("Ann \"A\" & 'B'", first.getCallableUserDetails().getName());
        assertTrue(first.getCallableUserDetails().getIsLocal());
        assertEquals(13, first.getDuration());
        assertEquals(CallDirectionEnum.outbound, first.getCallDirection().getCallDirection());
        assertEquals("Cy", read.getCallRecords().get(1).getCallableUserDetails().getName());
        assertEquals(xml, read.toXml());
    }

    @Test
    public void eachKindOfElementIsLeftOutUnsetAndCheckedWhenRequired() throws Exception {
        CallUser call = new CallUser("1");
        assertFalse(call.isValid());                       // string PartyToCall required
        call.setPartyToCall("bob");
        assertTrue(call.isValid());                        // optional complex callFacility absent
        call.getCallFacility().setNameOrNumber("99");
        assertFalse(call.isValid());                       // present, so its required facility counts
        call.getCallFacility().setFacility(FacilityEnum.home);
        assertTrue(call.isValid());
        call.setPartyToCall(null);
        assertEquals("<message name=\"CallUser\" id=\"1\" cat=\"Request\" subcat=\"ServerAction\"><callFacility>"
            + "<facility>home</facility><nameOrNumber>99</nameOrNumber></callFacility></message>", call.toXml());

        SetDNDState dnd = new SetDNDState("2");
        assertFalse(dnd.isValid());                        // boolean
        dnd.setDNDOn(false);
        assertTrue(dnd.isValid());
        assertTrue(dnd.toXml().contains("<DNDOn>false</DNDOn>"));

        CallLogResponse log = new CallLogResponse("3");
        log.setResponseCode(200);
        log.setIsPartial(false);
        CallRecord record = log.addNewCallRecord();        // repeated, optional list
        record.setId("r");
        record.getCallableUserDetails().setName("n");
        record.getCallableUserDetails().setExtension("1");
        record.getCallableUserDetails().setIsLocal(false);
        assertFalse(log.isValid());                        // int duration required, two levels down
        record.setDuration(0);
        assertTrue(log.isValid());
        try {
            parse(log.toXml().replace("<duration>0<", "<duration>x<"), ValidityCheckMode.NEVER);
            fail();
        } catch (NumberFormatException expected) {
        }

        LogOnServer logOn = (LogOnServer) parse("<message name='LogOnServer' id='4' cat='Request' subcat='ServerAction'>"
            + "<logLevel>debug</logLevel></message>", ValidityCheckMode.NEVER);
        assertFalse(logOn.isValid());                      // required MultiElement without items
        logOn.addNewMessagesToLog();
        assertFalse(logOn.isValid());                      // item without value
        logOn.getMessagesToLogs().get(0).setValue("m");
        assertTrue(logOn.isValid());
        ClearCallLogs clear = (ClearCallLogs) parse("<message name='ClearCallLogs' id='5' cat='Request' subcat='ServerAction'>"
            + "<ids>a</ids><ids>b</ids></message>", ValidityCheckMode.ALWAYS);
        assertEquals("b", clear.getIds().get(1).getValue());

        ServerInformationResponse info = (ServerInformationResponse) parse(String.format(SERVER_INFO, 200)
            .replace("IPO", "ipo"), ValidityCheckMode.NEVER);
        info.setBuildNumber("b");
        info.setSupportedPaucVersion("1.2");
        info.setVersion("v");
        assertFalse(info.isValid());                       // enumerated: names match case included
        info.setServerType(ServerInformationResponse.ServerTypeEnum.IPO);
        assertTrue(info.isValid());
    }

    @Test
    public void missingRequiredElementFailsByMode() throws Exception {
        String failure = String.format(SERVER_INFO, 500);  // buildNumber, version... missing
        assertExceptionCarries(PaucMessageValidityException.class, "Message not valid", failure,
            "ServerInformationResponse", "7", "Response", "QueryResponse", ValidityCheckMode.ALWAYS);
        assertEquals(500, ((PaucGenericResponse) parse(failure, ValidityCheckMode.ALWAYS_EXCEPT_FAILURE_RESPONSES))
            .getResponseCode());
        assertExceptionCarries(PaucMessageValidityException.class, "Failure response not valid",
            String.format(SERVER_INFO, 200), "ServerInformationResponse", "7", "Response", "QueryResponse",
            ValidityCheckMode.ALWAYS_EXCEPT_FAILURE_RESPONSES);
        String request = "<message name='SetDNDState' id='8' cat='Request' subcat='ServerAction'/>";
        assertExceptionCarries(PaucMessageValidityException.class, "Failure response not valid", request,
            "SetDNDState", "8", "Request", "ServerAction", ValidityCheckMode.ALWAYS_EXCEPT_FAILURE_RESPONSES);
        assertNotNull(parse(request, ValidityCheckMode.NEVER));
    }

    @Test
    public void unknownNameAndMissingAttributesAreRejected() throws Exception {
        assertExceptionCarries(UnsupportedPaucMessageException.class,
            "PaucMessageFactory could not resolve calluser to its handling class",
            "<message name='calluser' id='9' cat='Request' subcat='ServerAction'/>",
            "calluser", "9", "Request", "ServerAction", ValidityCheckMode.NEVER);
        String noCat = "<message name='CallUser' id='9' subcat='ServerAction'/>";
        assertExceptionCarries(PaucGeneralException.class, "Could not map message to corresponding PaucMessage object",
            noCat, null, null, null, null, ValidityCheckMode.NEVER);
    }

    private static void assertExceptionCarries(Class<? extends BasePaucException> type, String text, String xml,
            String name, String id, String cat, String subcat, ValidityCheckMode mode) throws Exception {
        try {
            parse(xml, mode);
            fail("no " + type.getSimpleName());
        } catch (BasePaucException e) {
            assertEquals(type, e.getClass());
            assertEquals(text, e.getMessage());
            assertEquals(xml, e.getXmlMessage());
            assertEquals(name, e.getMessageName());
            assertEquals(id, e.getMessageId());
            assertEquals(cat, e.getMessageCategory());
            assertEquals(subcat, e.getMessageSubCategory());
        }
    }
}

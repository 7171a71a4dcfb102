/*
 * Starts or stops recording the user's call, replying with localized chat text and, when built
 * from a PAUC message, a GenericResponse too. process takes one of two routes: when s_onexURL is
 * set it asks IPOServlet to record the given call id, and otherwise it POSTs to the configured
 * call-recording URL with the user name as the path. The stop flag comes from the IM command or
 * from the message type.
 */
package org.renratro.imbotcmds;

import java.net.HttpURLConnection;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.StopCallRecording;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IMContext;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.Localizer;
import org.renratro.sipximbot.RestfulRequest;

/*
 * This class implements the RecordCall IMBot command.
 */

public class Record extends ImbotCommand
{
    private boolean m_isStop = false;
    /**
     * Only the PAUC-message constructor sets this; for text commands it stays null and only
     * localized text is sent.
     */
    private GenericResponse m_response;

    public Record(FullUser user, Localizer localizer, IMContext context) {
        super(user, localizer);
        m_isStop = context.getCommand() == IMContext.Command.STOP;
    }

    public Record(FullUser user, Localizer localizer, PaucMessage msg) {
        super(user, localizer, true);
        m_response = new GenericResponse(msg.getId());
        // Starts as 200 and is replaced only on the failure paths in process.
        m_response.setResponseCode(HttpURLConnection.HTTP_OK);
        // Any message other than StopCallRecording means start recording.
        if(msg instanceof StopCallRecording)
            m_isStop = true;
    }

    public void process(Chat chat, String callId)
    {
        // Built on both routes, though only the URL route below uses it.
        RestfulRequest rr = new RestfulRequest(ImbotConfiguration.get().getCallRecordingURL());
        String payLoad = null;
        try {
            if(s_onexURL != null) {
                // Without a call id the IPOServlet route cannot run, so the user gets
                // record_nocall, the PAUC reply gets 404, and the method returns before the final
                // send.
                if(callId == null) {
                    sendResponse(chat, localize("record_nocall"));
                    if(m_response != null) {
                        m_response.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                        sendResponse(chat, m_response);
                    }
                    return;                
                }
                // Only HTTP_UNAVAILABLE counts as failure here; any other result is reported as
                // recording started or stopped and leaves the code at 200.
                int result = IPOServlet.CSTARecordCall(m_user, callId, m_isStop);
                if (result == HttpURLConnection.HTTP_UNAVAILABLE) {
                    sendResponse(chat, localize("no_record_permission"));
                    if(m_response != null)
                        m_response.setResponseCode(result);
                } else {
                    if(!m_isStop)
                        sendResponse(chat, localize("recording"));
                    else
                        sendResponse(chat, localize("recording_stopped"));
                }               
            } else { 
                // The user name is the request path, with "?action=stop" added when stopping, so a
                // user u stopping posts to u?action=stop; the body is null.
                HttpURLConnection urlConn = rr.getConnection(m_user.getUserName() + (m_isStop ? "?action=stop" : ""));
                if (rr.request("POST", urlConn, payLoad))
                {
                    if(!m_isStop)
                        sendResponse(chat, localize("recording"));
                    else
                        sendResponse(chat, localize("recording_stopped"));
                }
                else
                {
                    // The server's own status code is copied into the PAUC reply unchanged.
                    if(m_response != null)
                        m_response.setResponseCode(rr.getResponseCode());
                    // 404 means no call, 409 means the call is already recorded, 403 means no
                    // permission, and any other code gives error_unknown.
                    if (rr.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                        sendResponse(chat, localize("record_nocall"));
                    else if (rr.getResponseCode() == HttpURLConnection.HTTP_CONFLICT)
                        sendResponse(chat, localize("being_recorded"));
                    else if(rr.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
                        sendResponse(chat, localize("no_record_permission"));
                    else
                        sendResponse(chat, localize("error_unknown"));
                }
            }
        } catch (Exception e) {
            // Any exception gives error_unknown in chat, and a 500 with the exception message in
            // the PAUC reply.
            LOG.error("exception in recordCall: " + e.getMessage());                
            sendResponse(chat, localize("error_unknown"));
            if(m_response != null) {
                m_response.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                m_response.setResponseDetails(e.getMessage());
            }
        }
        // The final reply is sent on every path that did not return early above.
        sendResponse(chat, m_response);
    }
}

/*
 * Handles a LogOnServer request: each of its text messages is written to the server log at the
 * level the request names, tagged with the sender's identity. A GenericResponse carrying the
 * request id is then sent back with code 200, or 400 when the request gives no log level.
 */
package org.renratro.imbotcmds;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.commons.paucparser.messages.LogOnServer;
import org.renratro.commons.paucparser.messages.complextypes.LogLevel;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IMContext;
import org.renratro.sipximbot.Localizer;

public class LogOnServerCmd extends ImbotCommand {
    private GenericResponse m_response ;
    LogOnServer m_request ;

    public LogOnServerCmd(FullUser user, Localizer localizer, IMContext context) {
        super(user, localizer);
    }

    public LogOnServerCmd(FullUser user, Localizer localizer, LogOnServer msg) {
        super(user, localizer, true);
        // The response reuses the request id so the reply can be matched to its request.
        m_response = new GenericResponse(msg.getId());
        m_request = msg ;
    }

    @Override
    public void process(Chat chat) {
        List<PullParsableStringType> messages = m_request.getMessagesToLogs();
        LogLevel level = m_request.getLogLevel();
        // Without a level, nothing is logged and the reply carries 400.
        if (level != null) {
            LogLevel.LogLevelEnum logLevel = level.getLogLevel();
            for (PullParsableStringType message : messages) {
                String stringMessage = message.getValue();
                // A level other than the four listed logs nothing for that message, yet the reply
                // is still 200.
                switch (logLevel) {
                case debug:
                    LOG.debug("LogOnServerMessage from: " + m_user.getIdentity() + " message: "
                            + stringMessage);
                    break;
                case error:
                    LOG.error("LogOnServerMessage from: " + m_user.getIdentity() + " message: "
                            + stringMessage);
                    break;
                case info:
                    LOG.info("LogOnServerMessage from: " + m_user.getIdentity() + " message: "
                            + stringMessage);
                    break;
                case warning:
                    LOG.warn("LogOnServerMessage from: " + m_user.getIdentity() + " message: "
                            + stringMessage);
                }
            }
            m_response.setResponseCode(200);
        } else {
            m_response.setResponseCode(400);
        }
        sendResponse(chat, m_response);
    }
}

/*
 * Server-action request that pairs a LogLevel complex type, tagged "logLevel", with a list of
 * string entries tagged "MessagesToLog". It reports Request and ServerAction and dispatches to the
 * handler's log-on-server callback. Both fields are built with true as the second argument and
 * this message as owner.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.LogLevel;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class LogOnServer extends PaucMessage
{
    private LogLevel mLogLevel = new LogLevel("logLevel", true, this);
    /**
     * This tag begins with an upper-case M, unlike the other tags in these messages, and the
     * accessors use a plural form of the name.
     */
    private MultiElement<PullParsableStringType> mMessagesToLogs =
        new MultiElement<>(new PullParsableStringType.PullParsableStringTypeFactory(), "MessagesToLog", true, this);
    
    public LogOnServer(String messageId)
    {
        super(messageId);
        
    }
    
    public LogOnServer()
    {
        super();
    }

    @Override
    public PaucCategory getCategory()
    {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory()
    {
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler paucMessageHandler)
    {
        paucMessageHandler.handleLogOnServerMessage(this);
    }
    
    public LogLevel getLogLevel()
    {
        return mLogLevel;
    }
    
    public List<PullParsableStringType> getMessagesToLogs()
    {
        return mMessagesToLogs.getElements();
    }

    /**
     * @return Add a new instance of the PullParsableStringType
     */
    public PullParsableStringType addNewMessagesToLog()
    {
        // Each call adds one more string element, and the caller sets its value on the returned
        // object.
        return mMessagesToLogs.addNewElement();
    }
}

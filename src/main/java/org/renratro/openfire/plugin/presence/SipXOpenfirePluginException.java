package org.renratro.openfire.plugin.presence;

/**
 * Unchecked, so it can leave methods that declare no exceptions.
 */
public class SipXOpenfirePluginException extends RuntimeException
{
    public SipXOpenfirePluginException(Exception cause)
    {
        // The cause is kept, so its stack trace is logged with this exception.
        super(cause);
    }
}

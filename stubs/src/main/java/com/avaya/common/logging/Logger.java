// Stand-in for the one-X portal client library: its logger, handing on to log4j.
package com.avaya.common.logging;

import org.apache.log4j.Level;

public class Logger {
    private final org.apache.log4j.Logger m_log;

    private Logger(org.apache.log4j.Logger log) {
        m_log = log;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(org.apache.log4j.Logger.getLogger(cls));
    }

    public boolean isDebugEnabled() {
        return m_log.isDebugEnabled();
    }

    public void debug(String message) {
        m_log.debug(message);
    }

    public boolean isErrorEnabled() {
        return m_log.isEnabledFor(Level.ERROR);
    }

    public void exception(String message, Throwable t) {
        m_log.error(message, t);
    }
}

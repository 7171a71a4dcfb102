package org.renratro.commons.refreshingfilereader;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * Watches one file and calls handleConfigurationChange() on the first poll after start() and
 * again each time the file's modification time changes. Polling runs on a daemon thread.
 */
public abstract class RefreshingFileReader
{
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    private File m_file;
    private long m_refreshPeriod;
    /**
     * No file has this time, so the first poll always counts as a change.
     */
    private long m_lastModified = Long.MIN_VALUE;

    protected RefreshingFileReader(String file, long refreshPeriodInMilliseconds) throws FileNotFoundException
    {
        m_file = new File(file);
        // Checked only here; if the file disappears later, polling carries on.
        if (!m_file.isFile())
            throw new FileNotFoundException(file);
        m_refreshPeriod = refreshPeriodInMilliseconds;
    }

    protected abstract void handleConfigurationChange();

    public void start()
    {
        // Each call starts another watcher thread.
        Thread watcher = new Thread("RefreshingFileReader " + m_file.getPath())
        {
            @Override
            public void run()
            {
                while (true)
                {
                    poll();
                    try
                    {
                        Thread.sleep(m_refreshPeriod);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the watch for good.
                        return;
                    }
                }
            }
        };
        // A daemon thread, so the watcher does not keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * A failed handling is logged and the watch goes on.
     */
    private void poll()
    {
        // File.lastModified gives 0 for a missing file. A deletion therefore counts as one change
        // and runs the handler, and so does the file's return.
        long lastModified = m_file.lastModified();
        if (lastModified == m_lastModified)
            return;
        // Updated before the handler runs, so a failed handling is not retried until the file
        // changes again.
        m_lastModified = lastModified;
        try
        {
            handleConfigurationChange();
        }
        catch (Exception e)
        {
            LOG.error("Couldn't handle change of " + m_file.getPath(), e);
        }
    }
}

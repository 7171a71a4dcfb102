package org.renratro.sipximbot;

/**
 * What a plain-text chat command asked for: the command and its parts (where to call from and to,
 * the term to locate). Nothing in this version turns chat text into an IMContext.
 */
public class IMContext {

    public enum Command {
        CALL, RECORD, STOP, LOCATE
    }

    private Command m_command;
    private Destination m_fromDest;
    private Destination m_toDest;
    private String m_locateTerm;

    /**
     * Any part may be null. Which parts are set depends on the command.
     */
    public IMContext(Command command, Destination fromDest, Destination toDest, String locateTerm) {
        m_command = command;
        m_fromDest = fromDest;
        m_toDest = toDest;
        m_locateTerm = locateTerm;
    }

    public Command getCommand() {
        return m_command;
    }

    public Destination getFromDest() {
        return m_fromDest;
    }

    public Destination getToDest() {
        return m_toDest;
    }

    public String getLocateTerm() {
        return m_locateTerm;
    }

    /**
     * Forgets the command and its parts once a command has used them.
     */
    public void clearContext() {
        // There are no setters, so after this every getter returns null for good.
        m_command = null;
        m_fromDest = null;
        m_toDest = null;
        m_locateTerm = null;
    }
}

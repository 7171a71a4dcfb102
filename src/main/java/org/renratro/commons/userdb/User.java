package org.renratro.commons.userdb;

/**
 * A user of the switch: the extension (user name) and the SIP identity "<ext>@<switch address>".
 */
public class User {
    /**
     * There are no setters, so subclasses fill both fields.
     */
    protected String m_userName;
    protected String m_identity;

    public String getUserName() {
        return m_userName;
    }

    /**
     * Always holds "@": the part after it is the switch address (IPOServlet.getSubDomain).
     */
    public String getIdentity() {
        return m_identity;
    }
}

package org.renratro.imbotcmds;

/**
 * One user found in the directory by name: the full name and the number to call.
 */
public class DirUser {
    /**
     * The number to dial; Find and Follow fill it with the user name.
     */
    public String m_fullName;
    public String m_number;

    public DirUser(String fullName, String number) {
        m_fullName = fullName;
        m_number = number;
    }
}

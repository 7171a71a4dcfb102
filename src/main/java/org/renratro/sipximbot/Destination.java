package org.renratro.sipximbot;

/**
 * Where a call goes to or comes from: a number, a name to look up, one of the user's own phones
 * (work, cell, home) or the user's conference.
 */
public class Destination {

    public enum DestType {
        NUMBER, NAME, WORK, CELL, HOME, CONFERENCE
    }

    private DestType m_destType;
    private String m_destValue;

    public Destination(DestType type, String value) {
        m_destType = type;
        m_destValue = value;
    }

    /**
     * There is no getter for the type; callers ask with the predicates below, each true for
     * exactly one type. A null type makes all of them false.
     */
    public void setDestType(DestType type) {
        m_destType = type;
    }

    public String getDestValue() {
        return m_destValue;
    }

    public void setDestValue(String value) {
        m_destValue = value;
    }

    public boolean atCell() {
        return m_destType == DestType.CELL;
    }

    public boolean atHome() {
        return m_destType == DestType.HOME;
    }

    public boolean atWork() {
        return m_destType == DestType.WORK;
    }

    public boolean atANumber() {
        return m_destType == DestType.NUMBER;
    }

    public boolean isAName() {
        return m_destType == DestType.NAME;
    }

    public boolean isConference() {
        return m_destType == DestType.CONFERENCE;
    }
}

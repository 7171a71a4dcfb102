package org.renratro.sipximbot;

import org.renratro.commons.paucparser.messages.complextypes.LocationInformation;

/**
 * The last known location of one client resource of a user, as its client reported it in
 * NotifyLocationUpdated. The timestamp is in the protocol format "dd-MM-yyyy HH:mm:ss Z".
 */
public class GeoLocationInfo {
    /**
     * Never changes after construction, so getFullJid needs no lock.
     */
    private String m_fullJid;
    private String m_timestamp;
    private String m_latitude;
    private String m_longitude;
    private String m_precision;
    private String m_street;
    private String m_neighborhood;
    private String m_city;
    private String m_country;

    public GeoLocationInfo(String fullJid, LocationInformation info) {
        m_fullJid = fullJid;
        // All fields start null, so the first report sets every value it holds.
        merge(info);
    }

    /**
     * Takes over the values the update holds; values it leaves out are kept (a delta update).
     */
    public synchronized void merge(LocationInformation info) {
        m_timestamp = pick(info.getTimestamp(), m_timestamp);
        m_latitude = pick(info.getLatitude(), m_latitude);
        m_longitude = pick(info.getLongitude(), m_longitude);
        m_precision = pick(info.getPrecision(), m_precision);
        m_street = pick(info.getStreet(), m_street);
        m_neighborhood = pick(info.getNeighborhood(), m_neighborhood);
        m_city = pick(info.getCity(), m_city);
        m_country = pick(info.getCountry(), m_country);
    }

    private static String pick(String value, String old) {
        return value != null ? value : old;
    }

    /**
     * Writes this location into a PAUC location element.
     */
    public synchronized void fill(LocationInformation info) {
        // Every field is written, including null ones, so unknown values overwrite what the target
        // held.
        info.setTimestamp(m_timestamp);
        info.setLatitude(m_latitude);
        info.setLongitude(m_longitude);
        info.setPrecision(m_precision);
        info.setStreet(m_street);
        info.setNeighborhood(m_neighborhood);
        info.setCity(m_city);
        info.setCountry(m_country);
    }

    public String getFullJid() {
        return m_fullJid;
    }

    public synchronized String getTimestamp() {
        return m_timestamp;
    }

    public synchronized String getLatitude() {
        return m_latitude;
    }

    public synchronized String getLongitude() {
        return m_longitude;
    }

    public synchronized String getPrecision() {
        return m_precision;
    }

    public synchronized String getStreet() {
        return m_street;
    }

    public synchronized String getNeighborhood() {
        return m_neighborhood;
    }

    public synchronized String getCity() {
        return m_city;
    }

    public synchronized String getCountry() {
        return m_country;
    }
}

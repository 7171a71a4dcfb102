package org.renratro.csta;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Calls describes and encapsulates all the calls that this softphone is a
 * part of.
 */
public class Calls {
    /**
     * The {@link Calls.Call}s associated with this object.
     */
    HashMap<String, Call> m_calls = new HashMap<String, Call>();

    /**
     * The active call id.
     */
    String m_activeCallId = null;

    /**
     * A boolean that describes whether the Calls cache is valid or has
     * been invalidated by another class.
     */
    boolean m_cacheValid = true;

    /**
     * SimpleDateFormat is not thread-safe and this one instance is shared by every Call, so all
     * use of it must hold its lock. The pattern gives day-month-year, 24-hour time and a numeric
     * zone offset.
     */
    private static final SimpleDateFormat m_formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");

    /**
     * The Call class specifies a particular call of the associated softphone telset.
     */
    public class Call {
        /**
         * The call id. This is a unique string for this Call. It is used
         * as a key to the list of calls a telset is a part of.
         */
        String m_callId;

        /**
         * The address id which is the "near end" of the
         * call. This is what this telset calls itself in the context of the
         * call.
         */
        String m_nearEnd;

        /**
         * The address id of the "far end" of the call.
         * The address of the other party in the call.
         */
        String m_farEnd;

        /**
         * The name of the far end id. This is a "display name" whereas the
         * {@link #m_farEnd} is an id.
         */
        String m_farEndName;

        /**
         * the start time of this Call.
         */
        Date m_startTime;

        /**
         * is the Call being recorded?
         */
        boolean m_isBeingRecorded;

        /**
         * is the cal a conference call?
         */
        boolean m_isConferenceCall;


        /**
         * Constructor.
         */
        Call(String callId, String nearEnd, String farEnd, String farEndName, boolean isConferenceCall) {

            // Init.
            m_callId = callId;
            m_nearEnd = nearEnd;
            m_farEnd = farEnd;
            m_farEndName = farEndName;
            // The start time is when the Call object is built, which is when addCall runs, not
            // when the far end answers.
            m_startTime = new Date();
            m_isBeingRecorded = false;
            m_isConferenceCall = isConferenceCall;
        }

        /**
         * Get the call id of this Call.
         */
        public String getCallId() {
            return m_callId;
        }

        /**
         * Returns true if the Call is being recorded.
         */
        public boolean isBeingRecorded() {
            return m_isBeingRecorded;
        }

        /**
         * Returns true if the call is a conference call
         */
        public boolean isConferenceCall() {
            return m_isConferenceCall;
        }

        /**
         * Set the call recording status.
         */
        public void setIsBeingRecorded(boolean isBeingRecorded) {
            m_isBeingRecorded = isBeingRecorded;
        }

        /**
         * Get the far end id for this Call.
         */
        public String getFarEnd() {
            return this.m_farEnd;
        }

        /**
         * Get the far end display name.
         */
        public String getFarEndName() {
            return this.m_farEndName;
        }

        /**
         * Get the near end id for this Call.
         */
        public String getNearEnd() {
            return this.m_nearEnd;
        }

        /**
         * Get the start time for this Call.
         */
        public Date getStartTime() {
           return this.m_startTime;
        }

        public String getStartTimeString() {
            String startTime;
            // The time zone is set and used under the same lock, so no other thread can change the
            // shared formatter between the two steps. The offset therefore always prints as +0000.
            synchronized(m_formatter) {
                m_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                startTime = m_formatter.format(this.m_startTime);
            }
            return startTime;
        }


    }

    /**
     * gets the status of the calls cache in this class.
     * @return The cache valid boolean.
     */
    public boolean isCallsCacheValid() {
        return m_cacheValid;
    }

    /**
     * sets the status of the calls cache in this class.
     * @param valid A boolean to set the cache valid member to.
     */
    public void setCallsCacheValid(boolean valid) {
        m_cacheValid = valid;
    }

    /**
     * A query to the associated Calls object by this softphones telset to
     * see if the telset is on a call.
     */
    public synchronized boolean isOnCall() {
        // Being on a call means at least one call is stored, whether or not an active call id is
        // set.
        return !m_calls.isEmpty();
    }

    /**
     * A query to the associated Calls object by this softphones telset to
     * see if the specific call is active on the telset.
     *
     * @param callId the call id of the call to check the existence of.
     */
    public synchronized boolean callExists(String callId) {
        return m_calls.get(callId) != null;
    }

    /**
     * Checks that a call with this call id exists and that its near end,
     * far end and conference flag match the given ones.
     */
    public synchronized boolean callExists(String callId, String nearEnd, String farEnd, boolean isConferenceCall) {
        boolean matched = false;
        Call call = m_calls.get(callId);
        if ( call != null ) {
            // Ends are compared null-safely, so a null end matches only a null end.
            matched = call.m_nearEnd == null ? nearEnd == null : call.m_nearEnd.equals(nearEnd);
            matched &= call.m_farEnd == null ? farEnd == null : call.m_farEnd.equals(farEnd);
            // All three fields must match; an unknown call id gives false.
            matched &= isConferenceCall == call.m_isConferenceCall;
        }
        return matched;
    }

    /**
     * A query to the associated Calls object by this softphones telset to
     * get the active call.
     *
     * @return The call id of the active call, or null if no active call exists.
     */
    public synchronized String getActiveCall() {
        return m_activeCallId;
    }

    /**
     * Sets the active call.
     *
     * @param activeCallId the call id of the active call.
     */
    public synchronized void setActiveCall(String activeCallId) {
        m_activeCallId = activeCallId;
    }

    /**
     * Returns the call specified by this call id.
     *
     * @param callId
     *          is used to retrieve the Call object by this Call id key.
     */
    public synchronized Call getCall(String callId) {
        return m_calls.get(callId);
      }

    /**
     * Remove a Call from the Calls object.
     *
     * @param callId
     *          is the identifier of the call to remove from this Object.
     *
     * @return True if there are still calls in the object. False otherwise.
     */
    public synchronized boolean removeCall(String callId) {
        // Removing an unknown id changes nothing in the map.
        m_calls.remove(callId);

        // Reset the active call if needed.
        if (callId.equals(m_activeCallId)) {
            m_activeCallId = null;
        }

        // The return value tells whether any call is left, not whether the removal happened.
        return isOnCall();
      }

    /**
     * Add a Call to the Calls object.
     * @param callId
     *          The call id of the Call.
     * @param nearEnd
     *          The near end of the call.
     * @param farEnd
     *          The far end of the call.
     * @param farEndName
     *          The display name of the far end.
     * @param isConferenceCall
     * 			whether the call is a conference call.
     * @return the newly added Call object
     */
    public synchronized Call addCall(String callId, String nearEnd, String farEnd, String farEndName, boolean isConferenceCall) {
        // Update the active call.
        m_activeCallId = callId;

        // A new Call replaces any call stored under the same id, which resets its start time and
        // recording flag.
        Call call = new Call(callId, nearEnd, farEnd, farEndName, isConferenceCall);
        m_calls.put(callId, call);

        return call;
    }

    /**
     * Returns the calls from this session.
     *
     * @return collection of calls associated with this object.
     */
    public synchronized Collection<Call> getCalls() {
        // A copy, so a caller may walk it while calls are added and removed.
        return new ArrayList<Call>(m_calls.values());
    }
}

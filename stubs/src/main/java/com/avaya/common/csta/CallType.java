// Stand-in for the one-X portal client library: kind of call in a call log entry.
package com.avaya.common.csta;

public enum CallType {
    OUTGOING, MISSED_COVERAGE, MISSED_LOST
}

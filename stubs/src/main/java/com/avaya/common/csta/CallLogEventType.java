// Stand-in for the one-X portal client library: kind of change in a CallLogEvent.
package com.avaya.common.csta;

public enum CallLogEventType {
    ADDED, CHANGED, DELETED
}

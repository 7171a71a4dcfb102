// Stand-in for the one-X portal client library: CSTA event cause.
package com.avaya.common.csta;

public enum EventCause {
    BAD_URI, NORMAL, BUSY, BLOCKED, OPERATION_FAILED, FORCED_TRANSITION, REMAINS_IN_QUEUE,
    RESOURCES_NOT_AVAILABLE
}

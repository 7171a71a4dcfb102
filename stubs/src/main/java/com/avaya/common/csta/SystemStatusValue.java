// Stand-in for the one-X portal client library: status reported by a SystemStatus event.
package com.avaya.common.csta;

public enum SystemStatusValue {
    MESSAGES_LOST, DISABLED
}

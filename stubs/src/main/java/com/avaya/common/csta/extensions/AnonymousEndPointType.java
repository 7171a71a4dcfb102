// Stand-in for the one-X portal client library: why the other end of a logged call is anonymous.
package com.avaya.common.csta.extensions;

public enum AnonymousEndPointType {
    WITHHELD, EXTERNAL
}

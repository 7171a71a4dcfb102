// Stand-in for the one-X portal client library: kind of directory (contact).
package com.avaya.common.openapi;

public enum ContactType {
    GLOBAL, PERSONAL
}

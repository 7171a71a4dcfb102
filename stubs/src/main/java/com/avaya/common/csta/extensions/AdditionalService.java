// Stand-in for the one-X portal client library: private-data services; intValue() - 1 = index of the service's item.
package com.avaya.common.csta.extensions;

public enum AdditionalService {
    ISCONFERENCECALL;

    public int intValue() {
        return ordinal() + 1;
    }
}

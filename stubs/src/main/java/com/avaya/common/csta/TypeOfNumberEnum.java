// Stand-in for the one-X portal client library: kind of number in a CSTA device identifier.
package com.avaya.common.csta;

public enum TypeOfNumberEnum {
    DIALING_NUMBER, DEVICE_NUMBER
}

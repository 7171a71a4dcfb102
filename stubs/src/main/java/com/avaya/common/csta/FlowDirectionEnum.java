// Stand-in for the one-X portal client library: media flow of a connection.
package com.avaya.common.csta;

public enum FlowDirectionEnum {
    NONE, TRANSMIT_AND_RECEIVE
}

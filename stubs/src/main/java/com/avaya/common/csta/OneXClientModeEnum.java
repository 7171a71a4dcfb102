// Stand-in for the one-X portal client library: where a voicemail message is played.
package com.avaya.common.csta;

public enum OneXClientModeEnum {
    VOIP, DESKPHONE
}

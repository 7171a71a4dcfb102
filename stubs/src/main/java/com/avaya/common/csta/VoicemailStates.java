// Stand-in for the one-X portal client library: state of a voicemail message.
package com.avaya.common.csta;

public enum VoicemailStates {
    STATE_NEW, STATE_OLD, STATE_DELETED, STATE_UNOPENEND
}

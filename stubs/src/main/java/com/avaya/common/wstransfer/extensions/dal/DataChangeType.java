// Stand-in for the one-X portal client library: kind of a settings change (only deletion is told apart).
package com.avaya.common.wstransfer.extensions.dal;

public enum DataChangeType {
    DATA_DELETED
}

// Stand-in for the one-X portal client library: which user setting changed.
package com.avaya.common.wstransfer.extensions.dal;

public enum IPOConfigurationDataType {
    USER_ACCOUNT_STATUS, USER_MOBILE_TWINNING_ENABLED, USER_MOBILE_TWINNING_NUMBER,
    USER_MOBILITY_FEATURES_ENABLED, USER_HOME_NUMBER, USER_MOBILE_NUMBER
}

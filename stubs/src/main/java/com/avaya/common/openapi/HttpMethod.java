// Stand-in for the one-X portal client library: how the portal delivers the events of a subscription.
package com.avaya.common.openapi;

public enum HttpMethod {
    POST, CALLBACK
}

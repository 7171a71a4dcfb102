// Stand-in for the one-X portal client library: a portal REST call (only built by unused code, which reads nothing
// back from it, so it keeps nothing).
package com.avaya.common.util.openapi;

import java.util.HashMap;

public class OpenApiRequest {
    public enum HttpMethod {
    }

    public OpenApiRequest(String clientSessionId, HttpMethod method, String url,
            HashMap<String, String> parms, Object payload) {
    }
}

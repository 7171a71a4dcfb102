// Stand-in for the one-X portal client library: a portal REST call (only built by unused code).
package com.avaya.common.util.openapi;

import java.util.HashMap;

public class OpenApiRequest {
    public enum HttpMethod {
    }

    public final String clientSessionId;
    public final HttpMethod method;
    public final String url;
    public final HashMap<String, String> parms;
    public final Object payload;

    public OpenApiRequest(String clientSessionId, HttpMethod method, String url,
            HashMap<String, String> parms, Object payload) {
        this.clientSessionId = clientSessionId;
        this.method = method;
        this.url = url;
        this.parms = parms;
        this.payload = payload;
    }
}

// Stand-in for the one-X portal client library: answer of an OpenApiRequest (only named by unused code).
package com.avaya.common.util.openapi;

public class OpenApiResponse {
}

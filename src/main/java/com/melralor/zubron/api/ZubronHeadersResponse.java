package com.melralor.zubron.api;

import java.util.Map;

/**
 * Receives the headers of a reply, before the body is delivered.
 */
public interface ZubronHeadersResponse {

    void onHeadersResponse(Map<String, String> headers);
}

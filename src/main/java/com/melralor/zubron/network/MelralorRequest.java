/*
 * Posts form-encoded UTF-8 parameters with Volley and delivers the reply body as a String. The
 * url, headers, parameters and an optional headers listener are all set before the request is
 * queued. When the reply arrives, parseNetworkResponse first passes its headers to the listener,
 * then decodes the body, and deliverResponse hands that text to the listener given to the
 * constructor.
 */
package com.melralor.zubron.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melralor.zubron.api.ZubronHeadersResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POST request whose parameters are sent form-encoded (UTF-8) and whose reply is delivered as a
 * String.
 */
public class MelralorRequest extends Request<String> {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private final Response.Listener<String> listener;
    private Map<String, String> headers;
    private Map<String, String> parameters;
    private ZubronHeadersResponse headersResponse;

    public MelralorRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // Every call posts to the same url, so no reply may be taken from the cache.
        setShouldCache(false);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setHeadersResponse(ZubronHeadersResponse headersResponse) {
        this.headersResponse = headersResponse;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Never null: a request with no headers set sends an empty map.
        return headers != null ? headers : new HashMap<String, String>();
    }

    @Override
    protected Map<String, String> getParams() {
        // When this is null or empty, Volley sends no body.
        return parameters;
    }

    @Override
    protected String getParamsEncoding() {
        return DEFAULT_CHARSET;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (headersResponse != null && response.headers != null) {
            // Runs during parsing, before the body is delivered to the listener.
            headersResponse.onHeadersResponse(response.headers);
        }
        String parsed;
        try {
            // UTF-8 unless the reply names another charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named one is not supported.
            parsed = new String(response.data);
        }
        // Decoding cannot fail after the fallback, so every reply that gets this far is delivered
        // as a success.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

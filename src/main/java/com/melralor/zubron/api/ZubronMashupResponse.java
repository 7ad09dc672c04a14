package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

/**
 * Receives the outcome of a mashup call (callMashup, callLogin, callLogout).
 */
public interface ZubronMashupResponse {

    /**
     * The mashup answered. The argument is the reply as a JSONObject.
     */
    void mashupFinishedWithResponse(Object response) throws MelralorException;

    /**
     * The mashup answered with an error envelope ({"status":"ERR","message":...}) or an unreadable
     * body. The argument is the reply as a JSONObject.
     */
    void mashupFinishedWithError(Object response) throws MelralorException;

    /**
     * The request failed on the way (no connection, timeout, non-200). The argument is the
     * VolleyError.
     */
    void mashupNetworkError(Object response) throws MelralorException;
}

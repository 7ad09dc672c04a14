package com.melralor.zubron.api;

/**
 * Receives the outcome of a push registration (callRegister).
 */
public interface ZubronPushResponse {

    /**
     * The server answered; the argument is the reply as a JSONObject.
     */
    void pushFinishedWithResponse(Object response);

    /**
     * The request failed or the server answered with an error; the argument is the VolleyError or
     * the reply.
     */
    void pushFinishedWithError(Object error);
}

package com.melralor.zubron.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.melralor.zubron.network.MelralorRequest;
import com.melralor.zubron.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Common logic to build and queue requests against the mashup,
 * register and push urls.
 */
public abstract class Zubron implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = "Zubron";

    /**
     * Base url. Subclasses build the full request url from it in getRequestUrl.
     */
    protected String url;


    protected String appKey;


    protected String secretKey;

    protected Context context;

    /* Request manager */
    private RequestManager requestQueue;

    /* Request to invoke the Mashup's service  */
    private MelralorRequest request;

    /*Identify the end of the requests. Ussually is melralor-rt**/
    static final String MELRALOR_RT = "melralor-rt";

    /*Representing the separator in the Url**/
    static final String SEPARATOR = "/";

    /*Timeout error code */
    static final String ERR_TIMEOUT = "TIMEOUT";

    /* The register service name */
    static final String SERVICE_REGISTER = "register";

    /* The ID of the application in melralor */
    static final String APP_ID = "appId";

    /* The KEY of the application in melralor */
    static final String APP_KEY = "appKey";

    static final String INVOKE = "invoke";

    static final String CLIENT_VERSION = "clientVersion";

    static final String CLIENT_ID = "clientID";

    static final String UUID = "uuid";

    static final String METHOD = "methodName";

    /*Parameters request*/
    static final String PARAMS = "params";

    /* Identify the type of request*/
    static final String PUSH = "push";

    /**
     * In milliseconds for DefaultRetryPolicy, so 60000 is 60 seconds.
     */
    private static final int TIMEOUT = 60000;

    /*Version who sends the request**/
    static final String CLIENT_VERSION_VALUE = "1.0";

    /*Client id sent with the request**/
    static final String CLIENT_ID_VALUE = "2";


    static final String JSON_KEY = "json";

    static final String UNKNOW_ERROR = "Unknown error";


    /**
     * Keys and context are stored as given for subclasses to use when building requests.
     */
    public Zubron(String url, String appKey, String secretKey, Context context) {
        // The queue comes from RequestManager.getInstance, not a new queue per instance.
        this.requestQueue = RequestManager.getInstance(context);
        this.url = url;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.context = context;
    }

    /**
     * In this method you can put all the headers to the request
     * @param headers the json headers to
     */
    void addHeaders(Map<String, String> headers) {
        // Does nothing until createRequest has run, and acts only on the latest request.
        if (request != null && headers != null) {
            Log.d(TAG, "Add headers: " + headers);
            request.setHeaders(headers);
        }
    }

    /**
     * This method allow to create all the parameters to the request
     * @param mapRequest aprameteres
     */
    void addParams(Map<String, String> mapRequest) {
        // Unlike the headers, a null map is still passed on.
        if (request != null) {
            Log.d(TAG, "Add params: " + mapRequest);
            request.setParameters(mapRequest);
        }
    }

    /**
     * This method allow to create all the headers to the request
     * @param headers response headers
     */
    void addHeaderResponse(ZubronHeadersResponse headers) {
        if (request != null && headers != null) {
            Log.d(TAG, "Add headers response: " + headers);
            request.setHeadersResponse(headers);
        }
    }

    /**
     * Add the current request to the network queue to execute it
     */
    void executeRequest() {
        // Without a prior createRequest nothing is queued.
        if (request != null) {
            Log.d(TAG, "Execute request: " + request.toString());
            requestQueue.addToRequestQueue(request);
        }
    }







    /**
     * Creates a new request for the url given by getRequestUrl,
     * with a 60 second timeout and no retries.
     * @param responseListener receives the response
     * @param errorListener receives the error
     */
    void createRequest(Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // This local shadows the url field. The field keeps the base url while this holds the full
        // request url.
        String url = getRequestUrl();
        Log.d(TAG, "Create request: " + url);
        // Replaces any earlier request, so headers and params set before this call are lost. The
        // order is createRequest, then the add methods, then executeRequest.
        request = new MelralorRequest(url, responseListener, errorListener);
        // With 0 retries the request is tried once. It fails after 60 seconds without a response,
        // and the backoff multiplier has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Create the full url to make a get request
     * @return String value
     */
    protected abstract String getRequestUrl();

    /**
     * Turns the given values into request parameters
     * @param params values to send
     * @return the request parameters
     */
    protected abstract Map<String, String> createParams(Map<String, Object> params);

    /**
     * This method call the push/register method in melralor.
     *
     * @param isGCMToken
     * @param uuid
     * @param callback the API response
     */
    public abstract void callRegister(Boolean isGCMToken, String uuid, final ZubronPushResponse callback);


    /**
     * This method call the login mashup utility of melralor
     *
     * @param uuid
     * @param turnInfo
     * @param callback
     */
    public abstract void callLogin(String uuid, final HashMap<String, Object> turnInfo, final ZubronMashupResponse callback);


    /**
     * This method call a mashup given a uuid and a turnInfo
     *
     * @param uuid
     * @param turnInfo
     * @param callback
     */
    public abstract void callMashup(String uuid, final HashMap<String, Object> turnInfo, final ZubronMashupResponse callback);

    /**
     * Sets the user name used for mashup calls
     *
     * @param turnInfo
     */
    public abstract void setMashupUserName(String turnInfo);

    /**
     * This method call the logout mashup utility of melralor
     *
     * @param uuid
     * @param turnInfo
     * @param callback
     */
    public abstract void callLogout(String uuid, final HashMap<String, Object> turnInfo, final ZubronMashupResponse callback);


}

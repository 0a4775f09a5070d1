/* Stand-in for the AndroidNetworking library (not served): GET requests through OkHttp. */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    /** Starts a GET request to the URL. */
    public static ANRequest.GetRequestBuilder a(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}

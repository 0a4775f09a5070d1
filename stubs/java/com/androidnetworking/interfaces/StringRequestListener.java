/* Stand-in for the AndroidNetworking library (not served): the listener of a request answered as a string. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}

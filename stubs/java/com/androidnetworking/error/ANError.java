/* Stand-in for the AndroidNetworking library (not served): a failed request. */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable throwable) {
        super(throwable);
    }
}

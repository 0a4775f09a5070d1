/* Stand-in for the AndroidNetworking library (not served): request priority. */
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only MEDIUM here; the library has more levels.
     */
    MEDIUM
}

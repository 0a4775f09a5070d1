/* Stand-in for the ad service's AdListener (no ad network here). */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}

/* Stand-in for the ad service's MobileAds (no ad network here): nothing to initialize. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}

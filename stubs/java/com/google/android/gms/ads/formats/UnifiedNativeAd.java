/* Stand-in for the ad service's native ad (no ad network here): the assets, under the short names the app calls. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {

    public abstract static class Image {
        public abstract Drawable a();
    }

    /** Body. */
    public abstract String b();

    /** Call to action. */
    public abstract String c();

    /** Headline. */
    public abstract String d();

    /** Icon. */
    public abstract Image e();
}

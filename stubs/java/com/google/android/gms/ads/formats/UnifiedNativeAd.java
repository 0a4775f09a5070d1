/* Stand-in for the ad service's native ad (no ad network here): the assets the app reads. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract Image getIcon();
}

/* Stand-in for the ad service's InterstitialAd (no ad network here): a plain dialog saying "Ad". */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterstitialAd {
    private final Context context;
    private AdListener listener = new AdListener();
    private boolean loaded;
    private AlertDialog dialog;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Loaded at once with no callback, where the library loads in the background and calls
        // onAdLoaded.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; closing it ends "loaded" and tells the listener set at that moment. */
    public void show() {
        if (!loaded || dialog != null) {
            return;
        }
        dialog = new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        loaded = false;
                        dialog = null;
                        listener.onAdClosed();
                    }
                }).show();
    }
}

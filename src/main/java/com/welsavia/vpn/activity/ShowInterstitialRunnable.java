package com.welsavia.vpn.activity;

class ShowInterstitialRunnable implements Runnable {

    final BestServerTask task;

    ShowInterstitialRunnable(BestServerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Shows the activity's interstitial only when it is loaded.
        if (this.task.activity.interstitialAd.isLoaded()) {
            this.task.activity.interstitialAd.show();
        }
    }
}

package com.welsavia.vpn.activity;

class ShowInterstitialRunnable implements Runnable {

    final BestServerTask task;

    ShowInterstitialRunnable(BestServerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Calls c() on the activity's interstitial only when b() returns true.
        if (this.task.activity.interstitialAd.b()) {
            this.task.activity.interstitialAd.c();
        }
    }
}

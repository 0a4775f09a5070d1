/*
 * Shows a long "No Connection..." toast with the application context of the activity held by the
 * given BestServerTask.
 */
package com.welsavia.vpn.activity;

import android.widget.Toast;

class NoConnectionToastRunnable implements Runnable {

    final BestServerTask task;

    NoConnectionToastRunnable(BestServerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(this.task.activity.getApplicationContext(), "No Connection...", Toast.LENGTH_LONG).show();
    }
}

/*
 * Puts the best-server selection message into the activity's comments text; it updates a view, so
 * it must run on the UI thread.
 */
package com.welsavia.vpn.activity;

class SelectingServerRunnable implements Runnable {

    final BestServerTask task;

    SelectingServerRunnable(BestServerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.commentsText.setText("Selecting best server based on ping...");
    }
}

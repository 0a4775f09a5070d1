/*
 * Keeps the given BestServerTask and performs no action when run.
 */
package com.welsavia.vpn.activity;

class TaskNoOpRunnable implements Runnable {

    final BestServerTask task;

    TaskNoOpRunnable(BestServerTask task) {
        this.task = task;
    }

    @Override
    public void run() {

    }
}

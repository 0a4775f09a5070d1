/*
 * Holds a BestServerTask reference but does nothing when run.
 */
package com.welsavia.vpn.activity;

class TaskIdleRunnable implements Runnable {

    final BestServerTask task;

    TaskIdleRunnable(BestServerTask task) {
        this.task = task;
    }

    @Override
    public void run() {

    }
}

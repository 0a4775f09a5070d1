/*
 * Runs off the main thread and scans every stored server for the smallest ping. It delivers the
 * winner through MainActivity.onActivityResult with request code 101 and the "server" extra, the
 * same path the server list sheet uses. UI work from the background step is posted with
 * runOnUiThread, while onPostExecute already runs on the main thread.
 */
package com.welsavia.vpn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.welsavia.vpn.model.Server;

/**
 * Picks the stored server with the lowest ping and hands it to MainActivity as the server picker
 * does.
 */
class BestServerTask extends AsyncTask<Void, Void, Server> {

    final MainActivity activity;

    BestServerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Server doInBackground(Void... params) {
        activity.runOnUiThread(new SelectingServerRunnable(this));
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            activity.runOnUiThread(new NoConnectionToastRunnable(this));
            return null;
        }
        Server best = null;
        for (Server server : activity.dbHelper.getServers()) {
            // Strict less-than keeps the earliest row on ties: with pings 45 and 45, the first is
            // kept. An empty list leaves best null, so nothing is delivered.
            if (best == null || server.getPing() < best.getPing()) {
                best = server;
            }
        }
        return best;
    }

    @Override
    protected void onPostExecute(Server best) {
        if (best != null) {
            activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("server", best));
            activity.runOnUiThread(new ShowInterstitialRunnable(this));
        }
    }
}

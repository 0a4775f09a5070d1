/*
 * Bridges the network library's string callback to MainActivity. A response body goes to
 * parseServerList, and a failure becomes a handler message carrying LOAD_ERROR and the
 * csv_file_error string id, so the main screen shows that text.
 */
package com.welsavia.vpn.activity;

import android.os.Message;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.buzznab.vpn.com.R;

/**
 * Receives the server-list download on the main thread and hands it to MainActivity.
 */
class ServerListCallback implements StringRequestListener {

    final MainActivity activity;

    ServerListCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.parseServerList(response);
    }

    @Override
    public void onError(ANError anError) {
        anError.printStackTrace();
        Message msgObj = new Message();
        msgObj.arg1 = activity.LOAD_ERROR;
        msgObj.arg2 = R.string.csv_file_error;
        activity.messageHandler.sendMessage(msgObj);
    }
}

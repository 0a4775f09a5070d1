package com.welsavia.vpn.activity;

import android.os.Message;

import com.androidnetworking.common.ANRequest;
import com.buzznab.vpn.com.R;

import java.io.IOException;

/**
 * Receives the server-list download on the main thread and hands it to MainActivity.
 */
class ServerListCallback implements ANRequest.StringListener {

    final MainActivity activity;

    ServerListCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.parseServerList(response);
    }

    @Override
    public void onError(IOException error) {
        error.printStackTrace();
        Message msgObj = new Message();
        msgObj.arg1 = activity.LOAD_ERROR;
        msgObj.arg2 = R.string.csv_file_error;
        activity.messageHandler.sendMessage(msgObj);
    }
}

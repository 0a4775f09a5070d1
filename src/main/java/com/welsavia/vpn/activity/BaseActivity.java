/*
 * Base of the app's screens. It creates the server store when an activity is created and holds the
 * picked server for subclasses and for helpers in this package.
 */
package com.welsavia.vpn.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welsavia.vpn.model.DBHelper;
import com.welsavia.vpn.model.Server;

/**
 * What the app's activities share: the stored servers and the server being connected.
 */
public class BaseActivity extends AppCompatActivity {
    Server currentServer;
    boolean vpnStartRequested;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DBHelper(this);
    }
}

/*
 * First-launch screen. Its start button records the launch as done in the default shared
 * preferences, opens MainActivity and finishes itself.
 */
package com.welsavia.vpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.buzznab.vpn.com.R;

/**
 * First-launch screen: its button marks the first launch done and opens the main screen.
 */
public class StepActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once, so the MainActivity started
                // next already reads is_first_launch as false. finish() keeps the back button from
                // returning here.
                PreferenceManager.getDefaultSharedPreferences(StepActivity.this).edit().putBoolean("is_first_launch", false).apply();
                startActivity(new Intent(StepActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}

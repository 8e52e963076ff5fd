package com.aldaren.photocollage.catfacepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;

import unnamed.AppUtils;

/**
 * Shown when the home config forces an update: the message from KEY_TEXT, and a button that opens
 * KEY_URL. Back leaves the app, since it may not be used before the update.
 */
public class ActivityForceUpdate extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        ((TextView) findViewById(R.id.desc)).setText(getIntent().getStringExtra("KEY_TEXT"));
        findViewById(R.id.ll_update_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(ActivityForceUpdate.this, getIntent().getStringExtra("KEY_URL"));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}

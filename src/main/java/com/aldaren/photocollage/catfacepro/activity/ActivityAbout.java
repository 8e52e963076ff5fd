package com.aldaren.photocollage.catfacepro.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;

import unnamed.AppUtils;

/**
 * The about screen: app name and version, and a link to the developer's page.
 */
public class ActivityAbout extends SuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.label_about);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(this);
        ((TextView) findViewById(R.id.app_version)).setText("v" + AppUtils.getVersionName(this, getPackageName()));
        findViewById(R.id.ll_more_apps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_more_apps) {
            AppUtils.openDeveloperPage(this, "SmartAppStudio");
        } else {
            onBackPressed();
        }
    }
}

/*
 * Sets up the recommended-apps screen: a toolbar with a back arrow sits above a PromoAppTabView
 * that is added to the content container. onContentViewReady is called only after that view is in
 * place.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.tabview.PromoAppTabView;

/**
 * The recommended apps: PromoAppTabView's grid of promo apps from the content server. A tap
 * opens the app through openApp.
 */
public class ActivityPromoApp extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity_myalbum layout must contain views with the ids toolbar and content_view,
        // because both lookups below are used without null checks.
        setContentView(R.layout.activity_myalbum);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title and up arrow are set only if the support action bar exists, but the toolbar
        // listener below is attached either way.
        if (actionBar != null) {
            actionBar.setTitle(R.string.label_recommend);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        // The toolbar's back arrow acts like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LinearLayout contentView = findViewById(R.id.content_view);
        contentView.addView(new PromoAppTabView(this, false));
        // This is called last, after the promo tab view has been added to the layout.
        onContentViewReady();
    }
}

/*
 * Builds the album screen: it inflates the album layout, makes the toolbar the action bar with a
 * back arrow and a fixed title, and appends a MyAlbumTabView grid to the content container. A tap
 * on the toolbar's navigation icon goes through backClickListener to onBackPressed.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.tabview.MyAlbumTabView;

public class ActivityMyAlbum extends SuperActivity {

    /**
     * Shared by the toolbar's navigation icon so that tapping it acts like the system back key.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myalbum);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_text_my_album);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backClickListener);
        LinearLayout contentView = findViewById(R.id.content_view);
        // The grid has 4 columns, and the same 4 goes to getWidthDivided so the cell size matches
        // the column count. Change both together.
        contentView.addView(new MyAlbumTabView(this, getWidthDivided(4), 4));
        // Runs only after the grid has been added, so the content container is already filled when
        // SuperActivity is told the content is ready.
        onContentViewReady();
    }
}

/*
 * Shows the photo frame picker: a toolbar with a back arrow and the photo frame title, above an
 * IndicatorPhotoFrameView added to the content container. The launching Intent may supply a
 * starting tab in "KEY_INDEX" and an item count in "KEY_ITEM_COUNT".
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.tabview.IndicatorPhotoFrameView;

public class ActivityPhotoFrame extends SuperActivity {
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * The layout reused here is the bitmap sticker one, and its toolbar and content_view ids are
     * looked up from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_sticker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_text_photo_frame);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(this.backClickListener);
        // With no Intent or no "KEY_INDEX" extra, the view opens on tab 0.
        int tabIndex = getIntent() != null ? getIntent().getIntExtra("KEY_INDEX", 0) : 0;

        // -1 is what the view receives when no Intent or no "KEY_ITEM_COUNT" extra is present.
        int itemCount = getIntent() != null ? getIntent().getIntExtra("KEY_ITEM_COUNT", -1) : -1;
        LinearLayout contentView = findViewById(R.id.content_view);
        // KEY_INDEX goes in as tabIndex and KEY_ITEM_COUNT as itemCount, in that
        // argument order.
        contentView.addView(new IndicatorPhotoFrameView(this, tabIndex, itemCount));
        // Called once the frame view is in place, as in the other screens built on SuperActivity.
        onContentViewReady();
    }

}

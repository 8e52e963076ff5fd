/*
 * Hosts the sticker picker: it sets a back-enabled toolbar, adds one IndicatorStickerView to the
 * content container built with the start index from the intent, and loads a native banner ad.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.tabview.IndicatorStickerView;

public class ActivitySticker extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bitmap_sticker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_text_sticker);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(backListener);
        // Stays 0 when there is no intent or no KEY_INDEX extra, and the value is handed to the
        // IndicatorStickerView constructor unchanged.
        int index = 0;
        if (getIntent() != null)
            index = getIntent().getIntExtra("KEY_INDEX", 0);
        LinearLayout stickerContainer = findViewById(R.id.content_view);
        stickerContainer.addView(new IndicatorStickerView(this, index));
        // The inherited loader targets R.id.parent_ad_view, so the layout has to contain a view
        // with that id.
        loadNativeBannerAd();
    }

    /**
     * Created as the activity is constructed, so it is already non-null when onCreate attaches it
     * to the toolbar.
     */
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
}

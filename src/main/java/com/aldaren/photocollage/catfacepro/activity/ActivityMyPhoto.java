/*
 * Opens one photo from a list passed in the launching Intent. It reads the "KEY_DATA_RESULT"
 * string list and the "KEY_INDEX" position, and closes at once when either is unusable. Otherwise
 * it sets up a transparent, untitled toolbar with a back arrow and hands the list, the index and
 * the action bar to a MyPhotoTabView.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.tabview.MyPhotoTabView;

import java.util.ArrayList;

public class ActivityMyPhoto extends SuperActivity {

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an Intent there is nothing to show, so the activity closes before any layout is
        // inflated.
        if (intent == null) {
            finish();
            return;
        }

        ArrayList<String> resultData = intent.getStringArrayListExtra("KEY_DATA_RESULT");
        // A missing "KEY_INDEX" extra defaults to 0, the first photo.
        int index = intent.getIntExtra("KEY_INDEX", 0);

        // The index must fall inside the list; for a list of 3 paths, indexes 0 to 2 pass and 3 or
        // -1 closes the screen.
        if (resultData == null || resultData.isEmpty() || index < 0 || index >= resultData.size()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_myphoto);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        // A transparent toolbar lets the photo view show behind the back arrow.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(backClickListener);
        LinearLayout contentView = findViewById(R.id.content_view);
        // The action bar may be null here, since it is only set up inside the null check above.
        contentView.addView(new MyPhotoTabView(this, actionBar, resultData, index));
        onContentViewReady();
    }
}

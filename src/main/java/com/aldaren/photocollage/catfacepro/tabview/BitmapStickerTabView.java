/*
 * Fills a sticker grid tab, either from the recent-sticker store or by filling the album's
 * thumbnail and bitmap URL formats for each image number, and lays the stickers out three per row.
 * Tapping a sticker that has both URLs first goes through the activity's ad step. After that step
 * it is recorded as recent and the activity finishes with the bitmap URL as its result. Any other
 * tap finishes the activity as cancelled.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.appsupport.internal.ads.activity.AdActivity;
import com.android.appsupport.internal.ads.AdActionCallback;
import com.aldaren.photocollage.catfacepro.model.Album;
import com.aldaren.photocollage.catfacepro.model.StickerItem;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.StickerAdapter;
import unnamed.RecentStickers;

public class BitmapStickerTabView extends AbstractTabView<StickerItem> implements BaseRecyclerAdapter.OnItemClickListener {
    private Album stickerConfig;
    private StickerAdapter adapter;

    public BitmapStickerTabView(Activity activity, Album stickerConfig) {
        super(activity);
        this.stickerConfig = stickerConfig;
        // stickerConfig must be assigned before this call, because loadData reads it once the
        // posted load runs.
        getData();
    }

    @Override
    protected ArrayList<StickerItem> loadData() {
        ArrayList<StickerItem> items = new ArrayList<>();
        if (stickerConfig.isRecent()) {
            // The recent album shows whatever the store holds; an empty store leads to the retry
            // button.
            items = RecentStickers.getInstance(activity).getAll();
        } else {
            // A total of zero or less gives an empty list, which the base class shows as retry.
            for (int i = 0; i < stickerConfig.getTotalImage(); i++) {
                try {
                    // Sticker numbers are 1-based strings. For i = 0 the format receives the album
                    // location and "1". A format that throws drops only that one sticker.
                    String thumbUrl = String.format(stickerConfig.getThumbUrlFormat(), stickerConfig.getLocation(), String.valueOf(i + 1));
                    String bitmapUrl = String.format(stickerConfig.getBitmapUrlFormat(), stickerConfig.getLocation(), String.valueOf(i + 1));
                    items.add(new StickerItem(thumbUrl, bitmapUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    @Override
    protected void showResult(ArrayList<StickerItem> list) {
        super.showResult(list);
        // Also used to size cells: computeColumnWidth(3) on a 1080-pixel-wide screen gives 360
        // pixels per cell.
        int columnCount = 3;
        RecyclerView rvStickerTab = new RecyclerView(activity);
        rvStickerTab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rvStickerTab.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, columnCount);
        rvStickerTab.setLayoutManager(layoutManager);
        adapter = new StickerAdapter(activity, list, computeColumnWidth(columnCount));
        adapter.setOnItemClickListener(this);
        rvStickerTab.setAdapter(adapter);
        // Top gravity replaces the centered gravity that was set for the spinner.
        setGravity(Gravity.TOP);
        addView(rvStickerTab);
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (adapter != null) {
            final StickerItem item = adapter.getItem(position);
            // A sticker missing either URL cannot be returned, so it falls through to the
            // cancelled result below.
            if (item != null && !TextUtils.isEmpty(item.getThumbUrl()) && !TextUtils.isEmpty(item.getBitmapUrl())) {
                ((AdActivity) activity).showAd(new AdActionCallback() {
                    @Override
                    public void onContinue() {
                        RecentStickers.getInstance(activity).add(item);
                        Intent intent = new Intent();
                        intent.putExtra("KEY_DATA_RESULT", item.getBitmapUrl());
                        intent.putExtra("KEY_INDEX", getCurrentTabIndex());
                        // The template flag is passed back from the launching intent, defaulting
                        // to false when there is no intent or extra.
                        intent.putExtra("KEY_TEMPLATE", activity.getIntent() != null && activity.getIntent().getBooleanExtra("KEY_TEMPLATE", false));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                return;
            }
        }
        // Reached when there is no adapter, no item at the position, or an empty URL.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    private int computeColumnWidth(int columnCount) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division drops the remainder; 1080 / 3 = 360, and 1000 / 3 = 333.
        return dm.widthPixels / columnCount;
    }
}

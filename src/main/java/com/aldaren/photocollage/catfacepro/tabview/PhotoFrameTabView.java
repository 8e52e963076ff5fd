/*
 * loadData builds the frame list, either from the recently used frames or by formatting one
 * thumbnail URL and one bitmap URL per frame number. showResult shows the list as a three-column
 * grid whose cells are a third of the screen width. A tap goes through AdActivity.showAd first.
 * The frame is recorded as recent and returned only when that call reaches onContinue.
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

import com.android.appsupport.internal.ads.AdActionCallback;
import com.android.appsupport.internal.ads.activity.AdActivity;
import com.aldaren.photocollage.catfacepro.model.CollageItem;
import com.aldaren.photocollage.catfacepro.model.StickerItem;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.PhotoFrameAdapter;
import unnamed.RecentStickers;

/**
 * Grid of the frames of one frame category, the frame twin of BitmapStickerTabView. Picking one
 * returns the frame URL, its photo count and position to the calling activity. Fields stay
 * private: subclasses nested in other views reach fields of their enclosing class by the same
 * names.
 */
public class PhotoFrameTabView extends AbstractTabView<StickerItem> implements BaseRecyclerAdapter.OnItemClickListener {
    private CollageItem frameGroup;
    private int frameStyle;
    /**
     * Null until showResult runs; onItemClick checks for that.
     */
    private PhotoFrameAdapter frameAdapter;

    /**
     * frameStyle is the photo count the categories were picked for (0 or less: any); the recent
     * tab keeps only frames made for it.
     */
    public PhotoFrameTabView(Activity activity, CollageItem frameGroup, int frameStyle) {
        super(activity);
        this.frameGroup = frameGroup;
        this.frameStyle = frameStyle;
        // Comes after both fields are assigned, because loadData reads frameGroup and frameStyle.
        getData();
    }

    @Override
    protected ArrayList<StickerItem> loadData() {
        ArrayList<StickerItem> items = new ArrayList<>();
        if (frameGroup.isRecent()) {
            for (StickerItem frame : RecentStickers.getInstance(activity).getFrames()) {
                // Keeps a recent frame when no count was asked for, when it is a plain
                // StickerItem, or when its count matches. For example, frameStyle 2 keeps a
                // FrameItem with itemCount 2 and drops one with 3.
                if (frameStyle <= 0 || !(frame instanceof FrameItem) || ((FrameItem) frame).itemCount == frameStyle) {
                    items.add(frame);
                }
            }
        } else {
            // Frame numbers are 1-based; the URL formats take the category location and the number.
            for (int i = 0; i < frameGroup.getTotalImage(); i++) {
                // A bad or null format string drops only that frame; the others still load.
                try {
                    // The number is passed as a String, so the format needs %s for it, not %d. For
                    // example, i = 0 gives "1".
                    String thumbUrl = String.format(frameGroup.getThumbUrlFormat(), frameGroup.getLocation(), String.valueOf(i + 1));
                    String frameUrl = String.format(frameGroup.getBitmapUrlFormat(), frameGroup.getLocation(), String.valueOf(i + 1));
                    items.add(new FrameItem(thumbUrl, frameUrl, frameGroup.getItemCount(), frameGroup.getPosition()));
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
        int columnCount = 3;
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        grid.setHasFixedSize(true);
        grid.setLayoutManager(new GridLayoutManager(activity, columnCount));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cell size is the screen width over three; for example, 1080 px gives 360 px cells.
        frameAdapter = new PhotoFrameAdapter(activity, list, dm.widthPixels / columnCount);
        frameAdapter.setOnItemClickListener(this);
        grid.setAdapter(frameAdapter);
        setGravity(Gravity.TOP);
        addView(grid);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap before showResult has built the adapter gives null and is ignored.
        final StickerItem item = frameAdapter != null ? frameAdapter.getItem(position) : null;
        // Plain StickerItems have no count or position, so they cannot be picked; blank URLs are
        // ignored too.
        if (!(item instanceof FrameItem) || TextUtils.isEmpty(item.getThumbUrl()) || TextUtils.isEmpty(item.getBitmapUrl())) {
            return;
        }
        ((AdActivity) activity).showAd(new AdActionCallback() {
            @Override
            public void onContinue() {
                // Runs only inside onContinue, so nothing is saved or returned unless showAd calls
                // it.
                RecentStickers.getInstance(activity).addFrame(item);
                Intent intent = new Intent();
                // The caller must match these four extra key strings exactly.
                intent.putExtra("KEY_DATA_RESULT", item.getBitmapUrl());
                intent.putExtra("KEY_ITEM_COUNT", ((FrameItem) item).itemCount);
                intent.putExtra("KEY_ITEM_POSITION", ((FrameItem) item).position);
                intent.putExtra("KEY_INDEX", getCurrentTabIndex());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    /**
     * Long presses do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * A frame image with the photo count and position of its category, so that a recent frame
     * still knows them.
     */
    static class FrameItem extends StickerItem {
        /**
         * Both are final and package-private: set once, then read directly in onItemClick.
         */
        final int itemCount;
        final String position;

        FrameItem(String thumbUrl, String bitmapUrl, int itemCount, String position) {
            super(thumbUrl, bitmapUrl);
            this.itemCount = itemCount;
            this.position = position;
        }
    }
}

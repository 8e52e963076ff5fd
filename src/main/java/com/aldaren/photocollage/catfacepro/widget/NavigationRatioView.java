/*
 * Offers a fixed row of aspect-ratio labels in a horizontal list and turns a tap into numbers.
 * onItemClick splits the tapped "x:y" label, keeps the parsed pair as the current ratio, moves the
 * adapter's selection and tells ratioListener. CropItemAdapter holds the selected position, while
 * aspectRatioX and aspectRatioY change only on a tap that parses.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.CropItemAdapter;
import unnamed.StringUtils;

public class NavigationRatioView extends RelativeLayout implements BaseRecyclerAdapter.OnItemClickListener {

    private ArrayList<String> ratioLabels;
    private CropItemAdapter ratioAdapter;
    private AspectRatioListener ratioListener;
    /**
     * Both stay 0 until a tap parses. setSelectedIndex changes only the highlighted item, not
     * these values.
     */
    private int aspectRatioX;
    private int aspectRatioY;

    public interface AspectRatioListener {
        void onRatioChanged(float x, float y);
    }

    public NavigationRatioView(Context context) {
        this(context, null);
    }

    public NavigationRatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationRatioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void reset() {
        if (this.ratioLabels != null) {
            this.ratioLabels.clear();
        }
        if (this.ratioAdapter != null) {
            this.ratioAdapter.clear();
        }
        // Without a listener, onItemClick returns at once, so taps after reset are ignored.
        this.ratioListener = null;
    }

    private void initView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and would
        // throw UnsupportedOperationException when reset calls clear.
        this.ratioLabels = new ArrayList<>(Arrays.asList(new String[]{"1:1", "4:3", "16:9", "3:2", "5:4", "7:5", "3:4", "9:16", "2:3", "4:5", "5:7"}));
        this.ratioAdapter = new CropItemAdapter(context, this.ratioLabels, 0);
        this.ratioAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(this.ratioAdapter);
        addView(recyclerView);
    }

    public int getAspectRatioX() {
        return this.aspectRatioX;
    }

    public int getAspectRatioY() {
        return this.aspectRatioY;
    }

    public int getSelectedIndex() {
        // Falls back to 0 when no adapter is held.
        return this.ratioAdapter != null ? this.ratioAdapter.getSelectedPosition() : 0;
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.ratioAdapter != null) {
            this.ratioAdapter.setSelectedPosition(selectedIndex);
        }
    }

    public void setAspectRatioListener(AspectRatioListener ratioListener) {
        this.ratioListener = ratioListener;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping the item that is already selected does nothing, and no tap has any effect
        // without a listener.
        if (this.ratioAdapter == null || this.ratioListener == null || position == this.ratioAdapter.getSelectedPosition()) {
            return;
        }
        String item = (String) this.ratioAdapter.getItem(position);
        if (TextUtils.isEmpty(item)) {
            return;
        }
        // For example, "16:9" splits into 16 and 9 and gives onRatioChanged(16f, 9f). A part that
        // fails to parse becomes 0, and the x > 0 && y > 0 check then drops the tap without moving
        // the selection.
        String[] parts = item.split(":");
        if (parts.length > 1) {
            int x = StringUtils.toInt(parts[0], 0);
            int y = StringUtils.toInt(parts[1], 0);
            if (x > 0 && y > 0) {
                this.ratioAdapter.setSelectedPosition(position);
                this.aspectRatioX = x;
                this.aspectRatioY = y;
                this.ratioListener.onRatioChanged((float) x, (float) y);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}

/*
 * Drawing panel with a brush-size seek bar, a check box, a color-picker button and a row of five
 * brush previews. Stroke width and color are shared state: changing either rebinds every preview
 * so all five redraw with the current values. User drags on the seek bar are reported to the
 * OnValueChangedListener and then applied through setStrokeWidth; preview clicks go to the
 * OnToolItemListener tagged 3, together with the preview position.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aldaren.photocollage.catfacepro.R;

public class NavigationDrawingView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    private OnToolItemListener navigationListener;
    private OnValueChangedListener seekListener;
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    private CheckBox checkBox;
    private View pickColorView;
    private DrawingAdapter drawingAdapter;
    private int color;
    private float strokeWidth;

    public NavigationDrawingView(Context context) {
        this(context, null);
    }

    public NavigationDrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NavigationDrawingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * After this isCheckBoxChecked, getStrokeWidth, setStrokeWidth, setOnCheckedChangeListener and
     * setOnPickColorClickListener throw. setChecked checks for a null check box, and setColor and
     * the listener setters only store their values.
     */
    public void releaseViews(){
        navigationListener = null;
        seekListener = null;
        recyclerView = null;
        seekBar = null;
        checkBox = null;
        pickColorView = null;
        drawingAdapter = null;
    }

    private void initView(Context context) {
        inflate(context, R.layout.navigation_drawing_view, this);
        checkBox = findViewById(R.id.check_box);
        pickColorView = findViewById(R.id.pick_color);
        seekBar = findViewById(R.id.seekBarDraw);
        seekBar.setOnSeekBarChangeListener(this);
        // The stroke width starts from the progress set by the layout, and the color starts as
        // red.
        strokeWidth = seekBar.getProgress();
        color = Color.RED;

        recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        drawingAdapter = new DrawingAdapter();
        recyclerView.setAdapter(drawingAdapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setStrokeWidth calls seekBar.setProgress, which reports back here with fromUser false;
        // the guard stops that echo from reaching the listener again and from running
        // setStrokeWidth a second time.
        if (!fromUser) return;
        // The listener hears the new value before the previews are redrawn with it.
        if (seekListener != null) seekListener.onValueChanged(R.id.seekBarDraw, progress);
        setStrokeWidth(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public boolean isCheckBoxChecked(){
        return checkBox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setOnSeekBarChangeListener(OnValueChangedListener listener){
        seekListener = listener;
    }

    public void setOnNavigationItemListener(OnToolItemListener listener) {
        navigationListener = listener;
    }

    public void setOnPickColorClickListener(OnClickListener listener) {
        pickColorView.setOnClickListener(listener);
    }

    /**
     * The seek bar holds whole numbers only: 4.7 keeps 4.7 in the field, and the previews draw
     * with it, while the bar shows 4.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        seekBar.setProgress((int) strokeWidth);
        if (drawingAdapter != null) drawingAdapter.notifyDataSetChanged();
    }

    public void setColor(int color) {
        this.color = color;
        if (drawingAdapter != null) drawingAdapter.notifyDataSetChanged();
    }

    public void setChecked(boolean checked){
        // Unlike the other check box methods, this one does nothing once the views are released.
        if (checkBox != null) checkBox.setChecked(checked);
    }

    /**
     * Returns the bar's whole-number progress, not the stored float: after setStrokeWidth(4.7f)
     * this returns 4.0.
     */
    public float getStrokeWidth(){
        return seekBar.getProgress();
    }

    private class DrawingAdapter extends RecyclerView.Adapter<DrawingHolder> {

        @Override
        public int getItemCount() {
            // Fixed at five previews, matching positions 0 to 4 in onBindViewHolder.
            return 5;
        }

        @Override
        public DrawingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_drawing_item, parent, false);
            return new DrawingHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final DrawingHolder holder, int position) {
            DrawingView drawingView = (DrawingView) holder.itemView;
            // Every preview is drawn with the same current width and color; only the style chosen
            // below differs by position.
            drawingView.setDebug(strokeWidth, color);
            drawingView.setColor(color);
            // each position previews one brush style
            if (position == 1) {
                drawingView.setBlur(BlurMaskFilter.Blur.NORMAL);
            } else if (position == 2) {
                drawingView.setBlur(BlurMaskFilter.Blur.SOLID);
            } else if (position == 3) {
                drawingView.setBlur(BlurMaskFilter.Blur.OUTER);
            } else if (position == 4) {
                drawingView.setEmboss();
            } else {
                // Position 0, and any position outside 1 to 4, gets the plain style.
                drawingView.setNormalMode();
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when clicked, so it gives the preview's current place
                    // in the adapter.
                    if (navigationListener != null)
                        navigationListener.onToolClicked(3, holder.getAdapterPosition());
                }
            });
        }
    }

    static class DrawingHolder extends RecyclerView.ViewHolder {
        DrawingHolder(View itemView) {
            super(itemView);
        }
    }
}

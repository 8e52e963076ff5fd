/*
 * Bottom bar for the navigation panels, with a title and close and done buttons whose click
 * handling is left to the caller.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;

public class NavigationBottomView extends RelativeLayout {
    private ImageView closeButton;
    private ImageView doneButton;
    private TextView titleView;

    public NavigationBottomView(Context context) {
        this(context, null);
    }

    public NavigationBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public NavigationBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.navigation_bottom_view, this);
        closeButton = findViewById(R.id.navigation_close);
        doneButton = findViewById(R.id.navigation_done);
        titleView = findViewById(R.id.navigation_title);
    }

    /**
     * After this the title and listener setters have no views to act on.
     */
    public void releaseViews() {
        closeButton = null;
        doneButton = null;
        titleView = null;
    }

    /**
     * Both setNavigationTitle overloads write to the same title view; one takes text and the other
     * a string resource id.
     */
    public void setNavigationTitle(String title) {
        titleView.setText(title);
    }

    public void setNavigationTitle(int resId) {
        titleView.setText(resId);
    }

    public void setOnNavigationClose(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnNavigationDone(OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }
}

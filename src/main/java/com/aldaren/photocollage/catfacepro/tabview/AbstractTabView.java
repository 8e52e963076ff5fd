/*
 * Shows a list that loads in the background inside a vertical LinearLayout that fills its parent.
 * getData shows a spinner and starts a DataLoadTask, which calls the subclass's loadData off the
 * main thread and then shows either showResult or a retry button. The task holds the view only
 * through a weak reference, so a view that has been collected gets no callback, and detaching from
 * the window cancels the pending task. Subclasses supply loadData and extend showResult, calling
 * super first so the spinner is removed.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aldaren.photocollage.catfacepro.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ConnectivityUtils;
import unnamed.TaskExecutor;

public abstract class AbstractTabView<T> extends LinearLayout {
    protected Activity activity;
    private DataLoadTask<T> loadTask;

    public AbstractTabView(Activity activity) {
        super(activity);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);
        this.activity = activity;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLoading();
    }

    /**
     * Loading starts at once while attached to a window. Otherwise it is posted to run later through
     * this view.
     */
    protected void getData() {
        if (ViewCompat.isAttachedToWindow(this)) {
            startLoading();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
        }
    }

    private void startLoading() {
        // Clearing first replaces any earlier result, retry button or spinner, so repeated loads
        // never stack content.
        removeAllViews();
        ProgressBar progressBar = new ProgressBar(activity);
        setGravity(Gravity.CENTER);
        addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Only the newest task is kept in loadTask, and that is the one cancelled on detach.
        loadTask = new DataLoadTask<>(AbstractTabView.this);
        TaskExecutor.execute(loadTask, new Void[0]);
    }

    /**
     * Runs on a background thread; returning null or an empty list, or throwing, ends in the retry
     * button.
     */
    protected abstract ArrayList<T> loadData();

    /**
     * The base version only removes the spinner; subclasses add their own content after calling
     * it.
     */
    protected void showResult(ArrayList<T> list) {
        removeAllViews();
    }

    protected void showRetry() {
        removeAllViews();
        Button tvRetry = new Button(activity);
        tvRetry.setGravity(Gravity.CENTER);
        tvRetry.setText(R.string.label_touch_retry);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying goes through getData again, so the spinner comes back and a fresh task
                // runs.
                getData();
            }
        });
        setGravity(Gravity.CENTER);
        addView(tvRetry, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The base always returns 0; subclasses may override it to report their own tab.
     */
    protected int getCurrentTabIndex() {
        return 0;
    }

    static class DataLoadTask<T> extends AsyncTask<Void, Void, ArrayList<T>> {
        /**
         * Each callback re-reads this reference and stops if the view is gone, so the task never
         * keeps the view or its activity alive.
         */
        private WeakReference<AbstractTabView<T>> viewRef;

        DataLoadTask(AbstractTabView<T> view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<T> doInBackground(Void... params) {
            try {
                AbstractTabView<T> view = viewRef.get();
                if (view == null || view.activity == null) {
                    return null;
                }
                return view.loadData();
            } catch (Exception e) {
                // Any exception from loadData becomes a null result, which deliverResult turns
                // into the retry button.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<T> ts) {
            // AsyncTask skips this for a cancelled task, so a detached view is not refilled.
            deliverResult(ts);
        }

        protected void deliverResult(ArrayList<T> ts) {
            AbstractTabView<T> view = viewRef.get();
            if (view == null || view.activity == null) {
                return;
            }
            // An empty list counts as failure. A finishing or destroyed activity also shows retry,
            // even when items were loaded.
            if (ts == null || ts.isEmpty() || ConnectivityUtils.isDestroyed(view.activity)) {
                view.showRetry();
            } else {
                view.showResult(ts);
            }
        }
    }

    protected void cancelTask(AsyncTask task) {
        if (task != null) {
            try {
                // Interruption is allowed; a null task is ignored and any exception from cancel is
                // swallowed.
                task.cancel(true);
            } catch (Exception e) {
            }
        }
    }

    private void cancelLoading() {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
                // Clearing the field lets a later load start fresh without cancelling a finished
                // task again.
                loadTask = null;
            }
        } catch (Exception e) {
        }
    }
}

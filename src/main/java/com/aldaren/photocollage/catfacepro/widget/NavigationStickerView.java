/*
 * Builds a sticker browser: once albums arrive, a pager with one five-column sticker grid per
 * album, plus a tab strip of album icons. showStickers adds the category tab to the inflated
 * content frame only once, and only when an activity is known, either from the context or from
 * setActivity. The inner classes share the outer activity, recycler field and listeners, so
 * listeners should be set before results are shown. A tapped sticker is recorded as recent, and
 * its bitmap URL goes to the photo listener.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.model.Album;
import com.aldaren.photocollage.catfacepro.model.StickerItem;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconIndicator;
import com.aldaren.photocollage.catfacepro.tabindicator.TabIconProvider;
import com.aldaren.photocollage.catfacepro.tabview.BitmapStickerTabView;
import com.aldaren.photocollage.catfacepro.tabview.IndicatorStickerView;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecentStickers;
import unnamed.StickerAdapter;

public class NavigationStickerView extends RelativeLayout {
  /**
   * Taken from the constructor context when that is an Activity; otherwise it stays null until
   * setActivity, and showStickers adds nothing while it is null.
   */
  private Activity activity;
  private OnPhotoItemListener photoItemListener;
  private OnClickListener moreFrameListener;

  /**
   * Shared by every grid page: each StickerGridTab overwrites it when it shows results, so it
   * holds the recycler of the page filled most recently.
   */
  private RecyclerView stickerRecycler;
  private LinearLayout contentFrame;

  public NavigationStickerView(Context context) {
    this(context, null);
  }

  public NavigationStickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NavigationStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public NavigationStickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  /**
   * Drops every reference held here so the host can let go of the activity; showStickers reads
   * contentFrame, so it is not meant to run after this.
   */
  public void release() {
    moreFrameListener = null;
    photoItemListener = null;
    stickerRecycler = null;
    contentFrame = null;
    activity = null;
  }

  private void init(Context context) {
    if (context instanceof Activity) {
      this.activity = (Activity) context;
    }

    inflate(context, R.layout.navigation_sticker_view, this);
    contentFrame = this.findViewById(R.id.frame_content);
  }

  /**
   * Only fills in a missing activity; an activity taken from the constructor context is never
   * replaced.
   */
  public void setActivity(Activity activity) {
    if(this.activity == null) {
      this.activity = activity;
    }
  }

  public void setOnPhotoItemListener(OnPhotoItemListener listener) {
    this.photoItemListener = listener;
  }

  public void setOnNavigationOpenMoreFrame(OnClickListener listener) {
    this.moreFrameListener = listener;
  }

  /**
   * The child-count check makes repeated calls harmless, because the category tab is added only
   * into an empty frame.
   */
  public void showStickers() {
    if (activity != null && contentFrame.getChildCount() == 0) {
      contentFrame.addView(new CategoryIndicatorTab(activity));
    }
  }

  private class CategoryIndicatorTab extends IndicatorStickerView {

    public CategoryIndicatorTab(Activity activity) {
      super(activity);
      setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
      ));
    }

    /**
     * Replaces any earlier content with the pager layout. The more-frame listener is read at this
     * moment, so a listener set later does not reach the open-new button. The pager gets its
     * adapter before the tab indicator is given the pager.
     */
    @Override
    protected void showResult(ArrayList<Album> albums) {
      removeAllViews();

      View view = activity.getLayoutInflater().inflate(R.layout.layout_sticker_view, this, false);
      view.findViewById(R.id.btn_open_new).setOnClickListener(moreFrameListener);
      ViewPager viewPager = view.findViewById(R.id.view_pager);
      TabIconIndicator tabIndicator = view.findViewById(R.id.tab_indicator);
      viewPager.setAdapter(new StickerCategoryPagerAdapter(albums));
      tabIndicator.setViewPager(viewPager);

      setGravity(Gravity.TOP);
      addView(view);
    }
  }

  /**
   * The ViewPager asks for pages as needed. Each page is a new StickerGridTab for its album, added
   * to the container and returned as the page object, which is why isViewFromObject compares by
   * identity.
   */
  private class StickerCategoryPagerAdapter extends PagerAdapter implements TabIconProvider {
    private ArrayList<Album> categories = new ArrayList<>();

    StickerCategoryPagerAdapter(ArrayList<Album> albums) {
      categories = albums;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return categories.get(position).getName();
    }

    @Override
    public Object getTabIcon(int position) {
      // The recent album gets a fixed clock drawable resource id in place of its own icon; other
      // albums return whatever getIcon yields.
      Album album = categories.get(position);
      return album.isRecent()
          ? R.drawable.ic_access_time_white_64dp
          : album.getIcon();
    }

    @Override
    public int getCount() {
      return categories.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The page object is the view itself, so it can be removed directly.
      container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      StickerGridTab tab = new StickerGridTab(activity, categories.get(position));
      container.addView(tab);
      return tab;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  private class StickerGridTab extends BitmapStickerTabView implements BaseRecyclerAdapter.OnItemClickListener {
    private StickerAdapter adapter;

    public StickerGridTab(Activity activity, Album album) {
      super(activity, album);
    }

    /**
     * Builds a fresh five-column grid each time and discards earlier children. The cell width
     * comes from computeColumnWidth(5), so a 1080 px wide screen gives 216 px per cell.
     */
    @Override
    protected void showResult(ArrayList<StickerItem> stickers) {
      removeAllViews();

      stickerRecycler = new RecyclerView(activity);
      stickerRecycler.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT));
      stickerRecycler.setHasFixedSize(true);
      stickerRecycler.setLayoutManager(new GridLayoutManager(activity, 5));
      adapter = new StickerAdapter(activity, stickers, computeColumnWidth(5));
      adapter.setLightColor(Color.parseColor("#b0404040"));
      adapter.setDarkColor(Color.parseColor("#90606060"));
      adapter.setOnItemClickListener(this);
      stickerRecycler.setAdapter(adapter);

      setGravity(Gravity.TOP);
      addView(stickerRecycler);
    }

    @Override
    public void onItemClick(View view, int position) {
      // Taps are ignored until a listener and adapter exist. Stickers with an empty thumbnail or URL
      // are neither recorded nor sent.
      if (photoItemListener != null && adapter != null) {
        StickerItem sticker = (StickerItem) adapter.getItem(position);
        if (sticker != null && !TextUtils.isEmpty(sticker.getThumbUrl()) && !TextUtils.isEmpty(sticker.getBitmapUrl())) {
          // The sticker is saved as recent before the listener runs; the listener receives type 9
          // and the bitmap URL, not the thumbnail URL.
          RecentStickers.getInstance(activity).add(sticker);
          photoItemListener.onPhotoSelected(9, sticker.getBitmapUrl());
        }
      }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Uses the default display's full pixel width, not this view's width; integer division drops
     * the remainder, e.g. 1082 / 5 = 216.
     */
    private int computeColumnWidth(int columnCount) {
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      return metrics.widthPixels / columnCount;
    }
  }
}

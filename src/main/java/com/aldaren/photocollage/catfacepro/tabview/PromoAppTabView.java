/*
 * loadData fetches the promo document, parses it into PromoAd items and keeps the cache file in
 * step. A non-empty answer overwrites "promo.json", and an empty one is replaced by what the file
 * holds. showResult puts the list in a RecyclerView, as one horizontal row or a three-column grid,
 * and forwards each tap to the hosting SuperActivity.
 */
package com.aldaren.photocollage.catfacepro.tabview;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.aldaren.photocollage.catfacepro.R;
import com.aldaren.photocollage.catfacepro.activity.SuperActivity;
import com.aldaren.photocollage.catfacepro.model.PromoAd;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ConfigCache;
import unnamed.PromoAppAdapter;
import unnamed.PromoParser;

/**
 * List of promoted apps from action 1002, with the last good response cached in "promo.json".
 * A tap opens the app when installed, otherwise its store page.
 */
public class PromoAppTabView extends AbstractTabView<PromoAd> {
    private boolean horizontal;

    /**
     * horizontal: one scrolling row (as in the main menu); otherwise a three-column grid.
     */
    public PromoAppTabView(Activity activity, boolean horizontal) {
        super(activity);
        this.horizontal = horizontal;
        // Comes after horizontal is assigned, because showResult reads it.
        getData();
    }

    @Override
    protected ArrayList<PromoAd> loadData() {
        PromoParser parser = new PromoParser();
        JSONObject result = ConfigCache.fetchJson(ApiUrls.getActionUrl1002(activity));
        ArrayList<PromoAd> items = parser.parse(result);
        // An empty answer falls back to the last cached one.
        if (items.isEmpty()) {
            items = parser.parseFromCache(activity, "promo.json");
        } else {
            // Saved only in this branch, so an empty parse never overwrites the last good list.
            parser.saveToCache(activity, result, "promo.json");
        }
        return items;
    }

    @Override
    protected void showResult(ArrayList<PromoAd> list) {
        super.showResult(list);
        RecyclerView recycler = new RecyclerView(activity);
        // The flag picks only the layout manager; the item layout and adapter are the same either
        // way.
        recycler.setLayoutManager(horizontal
                ? new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                : new GridLayoutManager(activity, 3));
        // Anonymous subclass, so the tap handler can reach the activity.
        recycler.setAdapter(new PromoAppAdapter(activity, R.layout.list_promo_app_item, list) {
            // The hosting activity must be a SuperActivity; openApp receives the tapped PromoAd.
            @Override
            public void onAppClick(View view, PromoAd promoAd) {
                ((SuperActivity) activity).openApp(promoAd);
            }
        });
        setGravity(Gravity.TOP);
        addView(recycler);
    }
}

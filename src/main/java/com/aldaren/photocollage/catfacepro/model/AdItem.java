/*
 * Contract for list items that render an ad into a given row container.
 */
package com.aldaren.photocollage.catfacepro.model;

import android.view.ViewGroup;

/**
 * A list item that stands for an ad row. The adapters ask it to render its ad into the row.
 */
public interface AdItem {

    void bindAd(ViewGroup adContainer, int position);
}

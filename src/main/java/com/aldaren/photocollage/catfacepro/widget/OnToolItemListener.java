/*
 * Callback for tool taps, given a type code and the tapped item's id.
 */
package com.aldaren.photocollage.catfacepro.widget;

public interface OnToolItemListener {
  void onToolClicked(int type, int itemId);
}

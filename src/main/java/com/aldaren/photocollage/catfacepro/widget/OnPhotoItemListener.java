/*
 * Callback for a picked item, given a type code and a path.
 */
package com.aldaren.photocollage.catfacepro.widget;

public interface OnPhotoItemListener {
  void onPhotoSelected(int type, String path);
}

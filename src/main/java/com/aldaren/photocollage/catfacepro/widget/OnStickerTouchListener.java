/*
 * Receives a view's touch events split into down, move and up phases, each with its MotionEvent.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.view.MotionEvent;
import android.view.View;

public interface OnStickerTouchListener {
  void onTouchDown(View view, MotionEvent event);

  void onTouchMove(View view, MotionEvent event);

  void onTouchUp(View view, MotionEvent event);
}

/*
 * Callback reporting a numeric value together with the id of its source.
 */
package com.aldaren.photocollage.catfacepro.widget;

public interface OnValueChangedListener {
  void onValueChanged(int id, int value);
}

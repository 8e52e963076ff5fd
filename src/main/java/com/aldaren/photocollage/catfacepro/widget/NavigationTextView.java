/*
 * Edits whichever TextSticker was last given to setTextSticker. Button taps and dialog picks
 * change the sticker directly. When a sticker listener is set, each change is followed by
 * resizeText, onStickerChanged and a refresh that re-tints the buttons from the sticker's current
 * state. Fonts and sizes are picked in AlertDialogs, and colors in a ColorPickerDialog whose id
 * tells onColorSelected which color to set. Opacity is not applied here: user moves of the seek
 * bar are only forwarded to the value listener.
 */
package com.aldaren.photocollage.catfacepro.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaren.photocollage.catfacepro.R;
import com.xiaopo.flying.sticker.TextSticker;

import java.util.ArrayList;

import unnamed.FontListAdapter;
import unnamed.FontManager;

/**
 * Editing panel for the bound text sticker: style toggles, size, font, colors, alignment and an
 * opacity seek bar. Picked colors arrive through onColorSelected(dialogId, color).
 */
public class NavigationTextView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    com.jaredrummler.android.colorpicker.ColorPickerDialogListener {
  // Color picker dialog ids
  private static final int dialogBackground = 8;
  /**
   * These ids come back in onColorSelected, which uses them to route the color to fill or text, so
   * the two values must differ.
   */
  private static final int dialogTextColor = 9;

  private Activity activity;
  /**
   * The sticker being edited; null until setTextSticker, and every edit path returns early while
   * it is null.
   */
  private TextSticker textSticker;
  private ImageView fontSizeOutButton;
  private ImageView fontSizeInButton;
  private ImageView fillColorButton;
  private ImageView textColorButton;
  private ImageView fontButton;
  private ImageView boldButton;
  private ImageView italicButton;
  private ImageView underlineButton;
  private ImageView strikeButton;

  private ImageView alignLeftButton;
  private ImageView alignCenterButton;
  private ImageView alignRightButton;

  private TextView textSizeView;
  private View editorLayout;
  private SeekBar opacitySeekBar;

  /**
   * Tint for an active toggle or alignment, taken from the primary color resource;
   * unselectedColors is plain white for inactive ones.
   */
  private final ColorStateList selectedColors;
  private final ColorStateList unselectedColors;
  private OnStickerChangeListener stickerListener;
  private OnValueChangedListener seekBarListener;

  private FontManager fontManager;

  public NavigationTextView(Context context) {
    this(context, null);
  }

  public NavigationTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NavigationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    selectedColors = ContextCompat.getColorStateList(context, R.color.colorPrimary);
    unselectedColors = ColorStateList.valueOf(Color.WHITE);
    init(context);
  }

  public NavigationTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    selectedColors = ContextCompat.getColorStateList(context, R.color.colorPrimary);
    unselectedColors = ColorStateList.valueOf(Color.WHITE);
    init(context);
  }

  /**
   * Releases the font manager and drops listeners and views; the null check means a second call
   * skips the font manager.
   */
  public void release() {
    if (fontManager != null) {
      fontManager.release();
      fontManager = null;
    }

    stickerListener = null;
    seekBarListener = null;
    opacitySeekBar = null;
    fontSizeInButton = null;
    textSizeView = null;
    fontSizeOutButton = null;
    fillColorButton = null;
    textColorButton = null;
    fontButton = null;
    boldButton = null;
    italicButton = null;
    underlineButton = null;
    strikeButton = null;
    alignLeftButton = null;
    alignCenterButton = null;
    alignRightButton = null;
    editorLayout = null;
    activity = null;
  }

  private void init(Context context) {
    if (context instanceof Activity) {
      this.activity = (Activity) context;
    }

    // Inflation comes first because every lookup below searches the views it adds.
    inflate(context, R.layout.navigation_text_view, this);

    editorLayout = this.findViewById(R.id.layout_text_editor);
    fontSizeOutButton = findViewById(R.id.font_size_out);
    textSizeView = findViewById(R.id.text_size);
    fontSizeInButton = findViewById(R.id.font_size_in);
    fillColorButton = findViewById(R.id.fill_color);
    textColorButton = findViewById(R.id.text_color);
    fontButton = findViewById(R.id.text_font);
    boldButton = findViewById(R.id.text_bold);
    italicButton = findViewById(R.id.text_italic);
    underlineButton = findViewById(R.id.text_underlined);
    strikeButton = findViewById(R.id.text_strikethrough);
    alignLeftButton = findViewById(R.id.alignment_left);
    alignCenterButton = findViewById(R.id.alignment_center);
    alignRightButton = findViewById(R.id.alignment_right);

    ViewClickHelper.setOnClickListener(textSizeView, this);
    ViewClickHelper.setOnClickListener(fontSizeOutButton, this);
    ViewClickHelper.setOnClickListener(fontSizeInButton, this);
    ViewClickHelper.setOnClickListener(fillColorButton, this);
    ViewClickHelper.setOnClickListener(textColorButton, this);
    ViewClickHelper.setOnClickListener(fontButton, this);
    ViewClickHelper.setOnClickListener(boldButton, this);
    ViewClickHelper.setOnClickListener(italicButton, this);
    ViewClickHelper.setOnClickListener(underlineButton, this);
    ViewClickHelper.setOnClickListener(strikeButton, this);
    ViewClickHelper.setOnClickListener(alignLeftButton, this);
    ViewClickHelper.setOnClickListener(alignCenterButton, this);
    ViewClickHelper.setOnClickListener(alignRightButton, this);

    opacitySeekBar = this.findViewById(R.id.seekBarSticker);
    opacitySeekBar.setOnSeekBarChangeListener(this);

    fontManager = new FontManager(getResources());
  }

  /**
   * Ignores taps when no sticker is bound. The size buttons update the size label at once; the
   * toggles and alignments change only the sticker, and their tints change only through the
   * refresh below.
   */
  @Override
  public void onClick(View view) {
    if (view == null || this.textSticker == null) {
      return;
    }

    switch (view.getId()) {
      case R.id.fill_color: {
        this.showColorPicker(true);
        break;
      }
      case R.id.text_color: {
        this.showColorPicker(false);
        break;
      }
      case R.id.text_bold: {
        textSticker.setBold(!textSticker.isBold());
        break;
      }
      case R.id.text_italic: {
        textSticker.setItalic(!textSticker.isItalic());
        break;
      }
      case R.id.text_underlined: {
        textSticker.setUnderline(!textSticker.isUnderline());
        break;
      }
      case R.id.text_strikethrough: {
        textSticker.setStrikethrough(!textSticker.isStrikethrough());
        break;
      }
      case R.id.text_font: {
        showFontPicker();
        break;
      }
      case R.id.text_size: {
        showSizePicker();
        break;
      }
      case R.id.font_size_out: {
        textSticker.decreaseTextSize();
        textSizeView.setText(String.valueOf(textSticker.getTextSize()));
        break;
      }
      case R.id.font_size_in: {
        textSticker.increaseTextSize();
        textSizeView.setText(String.valueOf(textSticker.getTextSize()));
        break;
      }
      case R.id.alignment_left: {
        textSticker.setTextAlign(Paint.Align.LEFT);
        break;
      }
      case R.id.alignment_right: {
        textSticker.setTextAlign(Paint.Align.RIGHT);
        break;
      }
      case R.id.alignment_center: {
        textSticker.setTextAlign(Paint.Align.CENTER);
        break;
      }
    }

    // Resizing, notifying and re-tinting happen only when a listener is set; without one the
    // sticker still changes, but the panel's tints stay as they were.
    if (stickerListener != null) {
      textSticker.resizeText();
      stickerListener.onStickerChanged();
      refresh();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (!fromUser) {
      return;
    }

    if (seekBarListener != null) {
      seekBarListener.onValueChanged(R.id.seekBarSticker, progress);
    }
  }

  /**
   * A null sticker is ignored and the current one stays bound.
   */
  public void setTextSticker(TextSticker sticker) {
    if (sticker != null) {
      this.bindSticker(sticker, false);
    }
  }

  private void refresh() {
    // Passes null with the refresh flag, so bindSticker keeps the current sticker and only redraws
    // the tints and the size label.
    this.bindSticker(null, true);
  }

  /**
   * Stores a new sticker only when not refreshing, then copies its state into the buttons. The
   * fill and text buttons are tinted with the actual colors, and the toggles and one alignment
   * button get the selected tint. Nothing is drawn while the editor is hidden, so after
   * setEditorHidden(false) the buttons show the state from the last bind made while visible.
   */
  private void bindSticker(TextSticker sticker, boolean isRefresh) {
    if (sticker != null && !isRefresh) {
      this.textSticker = sticker;
    }

    if (this.textSticker == null) {
      return;
    }

    if (editorLayout.getVisibility() == View.VISIBLE) {
      ImageViewCompat.setImageTintList(fillColorButton, ColorStateList.valueOf(this.textSticker.getFillColor()));
      ImageViewCompat.setImageTintList(textColorButton, ColorStateList.valueOf(this.textSticker.getTextColor()));

      ImageViewCompat.setImageTintList(boldButton, this.textSticker.isBold() ? selectedColors : unselectedColors);
      ImageViewCompat.setImageTintList(italicButton, this.textSticker.isItalic() ? selectedColors : unselectedColors);
      ImageViewCompat.setImageTintList(underlineButton, this.textSticker.isUnderline() ? selectedColors : unselectedColors);
      ImageViewCompat.setImageTintList(strikeButton, this.textSticker.isStrikethrough() ? selectedColors : unselectedColors);
      textSizeView.setText(String.valueOf(this.textSticker.getTextSize()));

      Paint.Align align = this.textSticker.getTextAlign();
      if (align == Paint.Align.LEFT) {
        ImageViewCompat.setImageTintList(alignLeftButton, selectedColors);
        ImageViewCompat.setImageTintList(alignCenterButton, unselectedColors);
        ImageViewCompat.setImageTintList(alignRightButton, unselectedColors);
      } else if (align == Paint.Align.RIGHT) {
        ImageViewCompat.setImageTintList(alignLeftButton, unselectedColors);
        ImageViewCompat.setImageTintList(alignCenterButton, unselectedColors);
        ImageViewCompat.setImageTintList(alignRightButton, selectedColors);
      } else {
        ImageViewCompat.setImageTintList(alignLeftButton, unselectedColors);
        ImageViewCompat.setImageTintList(alignCenterButton, selectedColors);
        ImageViewCompat.setImageTintList(alignRightButton, unselectedColors);
      }
    }
  }

  /**
   * Visibility decides whether bindSticker updates the buttons.
   */
  public void setEditorHidden(boolean hide) {
    editorLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  /**
   * The SeekBar clamps the value to its range; fromUser is false here, so the value listener is
   * not called.
   */
  public void setOpacity(int opacity) {
    this.opacitySeekBar.setProgress(opacity);
  }

  public void setOnSeekBarChangeListener(OnValueChangedListener listener) {
    this.seekBarListener = listener;
  }

  public void setOnStickerListener(OnStickerChangeListener listener) {
    this.stickerListener = listener;
  }

  public void setActivity(Activity activity) {
    if(this.activity == null) {
      this.activity = activity;
    }
  }


  /**
   * isBackground picks both the starting color and the dialog id, fill with dialogBackground and
   * text with dialogTextColor. The chosen color comes back later through onColorSelected. Any
   * exception, including one from a null activity, is printed and no dialog is shown.
   */
  private void showColorPicker(boolean isBackground) {
    try {
      // Opaque white is used when no sticker is bound.
      int color = Color.WHITE;
      if (this.textSticker != null) {
        color = isBackground ? textSticker.getFillColor() : textSticker.getTextColor();
      }

      com.jaredrummler.android.colorpicker.ColorPickerDialog colorDialog = com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
          .setDialogType(com.jaredrummler.android.colorpicker.ColorPickerDialog.TYPE_CUSTOM)
          .setAllowPresets(false)
          .setDialogId(isBackground ? dialogBackground : dialogTextColor)
          .setColor(color)
          .setShowAlphaSlider(true)
          .create();

      colorDialog.setColorPickerDialogListener(this);
      colorDialog.show(activity.getFragmentManager(), "color-picker-dialog");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Lists the font manager's names; a tap looks the name up by position, sets its typeface,
   * resizes and notifies. Taps do nothing without a sticker listener or with an empty name, and
   * the buttons are not re-tinted afterwards.
   */
  private void showFontPicker() {
    try {
      final ArrayList<String> fontNames = fontManager.getFontNames();

      FontListAdapter fontAdapter = new FontListAdapter(activity, fontNames, fontManager);
      new AlertDialog.Builder(activity)
          .setTitle(R.string.navigation_text_select_font)
          .setAdapter(fontAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (fontNames == null || stickerListener == null) {
                return;
              }

              String fontName = fontNames.get(which);
              if (TextUtils.isEmpty(fontName) || textSticker == null) {
                return;
              }

              textSticker.setTypeface(fontManager.getTypeface(fontName));
              textSticker.resizeText();
              stickerListener.onStickerChanged();
            }
          })
          .show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void showSizePicker() {
    try {
      if (textSticker == null) {
        return;
      }

      // There are 95 entries labeled 6 through 100: index i shows i + 6, so the tap handler maps
      // back with which + 6f, e.g. index 10 sets size 16.
      int fontSizeCount = 95;
      String[] values = new String[fontSizeCount];
      for (int i = 0; i < fontSizeCount; i++) {
        values[i] = String.valueOf(i + 6);
      }

      new AlertDialog.Builder(activity)
          .setTitle(R.string.navigation_label_size)
          .setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The sticker changes only when a listener is set; the label is read back from the
              // sticker after resizing rather than from the chosen value.
              if (stickerListener != null) {
                textSticker.setTextSize(which + 6f);
                textSticker.resizeText();
                textSizeView.setText(String.valueOf(textSticker.getTextSize()));
                stickerListener.onStickerChanged();
              }
            }
          })
          .show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onDialogDismissed(int dialogId) {
  }

  /**
   * Routes the color by dialog id: fill for dialogBackground, text for dialogTextColor. Any other
   * id changes no color but still triggers the resize, notify and refresh when a listener is set.
   */
  @Override
  public void onColorSelected(int dialogId, int color) {
    if (textSticker == null) {
      return;
    }

    switch (dialogId) {
      case dialogBackground: {
        textSticker.setFillColor(color);
        break;
      }
      case dialogTextColor: {
        textSticker.setTextColor(color);
        break;
      }
    }

    if (stickerListener != null) {
      textSticker.resizeText();
      stickerListener.onStickerChanged();
      refresh();
    }
  }

  /**
   * Told after each edit so the host can redraw; whether it is set also decides whether this class
   * resizes the text and refreshes the tints.
   */
  public interface OnStickerChangeListener {
    void onStickerChanged();
  }
}

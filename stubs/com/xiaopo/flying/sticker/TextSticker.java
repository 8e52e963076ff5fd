// Stand-in for the StickerView library's text sticker (com.xiaopo.flying.sticker; not served).
// It holds the text and its style and draws itself.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Unlike the library's TextSticker, which extends Sticker, takes its text through setText and
 * draws through the sticker's matrix, this class stands alone: its text is fixed at construction
 * and it has no matrix.
 */
public class TextSticker {
    private static final float MIN_SIZE = 6f;
    private static final float MAX_SIZE = 100f;

    private final float scaledDensity;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final String text;
    private Typeface typeface = Typeface.DEFAULT;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikethrough;
    /**
     * In sp.
     */
    private float textSize = 24f;
    private Paint.Align align = Paint.Align.CENTER;
    private int textColor = Color.WHITE;
    private int fillColor = Color.TRANSPARENT;
    private StaticLayout layout;

    public TextSticker(Context context, String text) {
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.text = text;
        resizeText();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    /**
     * Sets the text size in sp, kept within 6..100.
     */
    public void setTextSize(float size) {
        textSize = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
    }

    /**
     * One sp larger.
     */
    public void increaseTextSize() {
        setTextSize(textSize + 1);
    }

    /**
     * One sp smaller.
     */
    public void decreaseTextSize() {
        setTextSize(textSize - 1);
    }

    /**
     * The text size in sp.
     */
    public int getTextSize() {
        return Math.round(textSize);
    }

    public void setTextAlign(Paint.Align align) {
        // The library's setTextAlign takes a Layout.Alignment and returns the sticker.
        this.align = align;
    }

    public Paint.Align getTextAlign() {
        return align;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Fill colour behind the text.
     */
    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface != null ? typeface : Typeface.DEFAULT;
    }

    /**
     * Lays the text out again with the current style; changes show after this.
     */
    public void resizeText() {
        textPaint.setTypeface(typeface);
        textPaint.setFakeBoldText(bold);
        textPaint.setTextSkewX(italic ? -0.25f : 0f);
        textPaint.setUnderlineText(underline);
        textPaint.setStrikeThruText(strikethrough);
        textPaint.setTextSize(textSize * scaledDensity);
        textPaint.setColor(textColor);
        fillPaint.setColor(fillColor);
        // The library's resizeText shrinks the text size until the text fits the sticker's bounds;
        // here the layout is sized to the text at the set size instead.
        int width = 1;
        for (String line : text.split("\n")) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        Layout.Alignment alignment = align == Paint.Align.LEFT ? Layout.Alignment.ALIGN_NORMAL
                : align == Paint.Align.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        layout = new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
    }

    /**
     * Width of the laid-out text, in pixels.
     */
    public int getWidth() {
        return layout.getWidth();
    }

    public int getHeight() {
        return layout.getHeight();
    }

    /**
     * Draws the fill and the text with the top left corner at the canvas origin.
     */
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, layout.getWidth(), layout.getHeight(), fillPaint);
        layout.draw(canvas);
    }
}

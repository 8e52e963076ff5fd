/*
 * Holds the editable state of one item on a canvas: position, size, scale, rotation, alpha,
 * visibility, selection and edit mode, plus the padding ratios and optional outline used by
 * collage cells. It is a plain mutable holder with no checks, and setters store values as given.
 * The five-argument constructor, and with it StickerBuilder, creates an item that starts selected.
 * The no-argument constructor leaves it unselected with a null mode.
 */
package unnamed;

public class Sticker {

    private boolean selected;
    private boolean visible = true;
    private EditMode mode;
    private float posX;
    private float posY;
    private float width;
    private float height;
    /**
     * Scale and alpha start at 1, their identity values, while rotation and position start at 0.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation;
    private float alpha = 1;
    // Collage cells: the share of the padding each edge takes, and a non-rectangular cell's outline
    // as x, y pairs in canvas pixels (null for a rectangle).
    private float leftRatio;
    private float topRatio;
    private float rightRatio;
    private float bottomRatio;
    private float[] points;

    /**
     * Unlike the other constructor, this leaves selected false and mode null.
     */
    public Sticker() {

    }

    public Sticker(float posX, float posY, float width, float height, EditMode mode) {
        setPosX(posX);
        setPosY(posY);
        setWidth(width);
        setHeight(height);
        setMode(mode);
        // Every sticker made by this constructor starts selected, including each one made by
        // StickerBuilder.
        setSelected(true);
    }

    /**
     * dùng builder inner class để tạo khi cần thiết
     */
    public static class StickerBuilder {
        /**
         * The builder creates its Sticker when it is constructed, and build() returns that same
         * instance. Calling with* after build() therefore changes the object already returned, and
         * two build() calls give the same object.
         */
        private Sticker item;

        public StickerBuilder() {
            // The shorter constructors chain down to the five-argument one, filling missing
            // position and size with 0 and the mode with EditMode.NONE.
            this(0, 0);
        }

        public StickerBuilder(float posX, float posY) {
            this(posX, posY, 0, 0);
        }

        public StickerBuilder(float posX, float posY, float width, float height) {
            this(posX, posY, width, height, EditMode.NONE);
        }

        public StickerBuilder(float posX, float posY, float width, float height, EditMode mode) {
            item = new Sticker(posX, posY, width, height, mode);
        }

        /**
         * Pass false here to undo the selected state the constructor sets.
         */
        public StickerBuilder withSelected(boolean selected) {
            item.setSelected(selected);
            return this;
        }

        public StickerBuilder withMode(EditMode mode) {
            item.setMode(mode);
            return this;
        }

        public StickerBuilder withVisible(boolean visible) {
            item.setVisible(visible);
            return this;
        }

        public Sticker build() {
            return item;
        }

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    public EditMode getMode() {
        return mode;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getLeftRatio() {
        return leftRatio;
    }

    public void setLeftRatio(float leftRatio) {
        this.leftRatio = leftRatio;
    }

    public float getTopRatio() {
        return topRatio;
    }

    public void setTopRatio(float topRatio) {
        this.topRatio = topRatio;
    }

    public float getRightRatio() {
        return rightRatio;
    }

    public void setRightRatio(float rightRatio) {
        this.rightRatio = rightRatio;
    }

    public float getBottomRatio() {
        return bottomRatio;
    }

    public void setBottomRatio(float bottomRatio) {
        this.bottomRatio = bottomRatio;
    }

    /**
     * The stored array itself is returned, not a copy, so writing into it changes this sticker's
     * outline.
     */
    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        // The caller's array is kept as is; later changes to it by the caller show up here.
        this.points = points;
    }

    /**
     * Only a null array counts as a rectangle; an empty array makes this false.
     */
    public boolean isRectangle() {
        return points == null;
    }
}

package com.talrerel.blanksheet.geometry;

/** Region of the source image being analysed; x and left, y and top name the same corner. */
public final class CropRect {
    public int left;
    public int top;
    public int x;
    public int y;
    public int width;
    public int height;

    public void set(final int left, final int top, final int width, final int height) {
        this.left = left;
        this.top = top;
        this.x = left;
        this.y = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "[" + left + ", " + top + ", " + width + " x " + height + "]";
    }
}

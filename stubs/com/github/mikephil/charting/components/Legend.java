// Stand-in for MPAndroidChart's Legend: only the members this app calls. The PieChart stand-in
// draws it as rows of colour squares with the entry labels, from the top left, left to right.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { HORIZONTAL }

    private boolean enabled = true;
    private boolean drawInside;
    private boolean wordWrap;
    /** Sizes and spaces in dp. */
    private float textSize = 10f, xEntrySpace = 6f, yEntrySpace = 0f, yOffset = 3f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Top, left and horizontal are the only placement there is, so these three settings change nothing.
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    /** true: drawn over the chart; false: the chart is placed below the legend. */
    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    /** true: entries that pass the right edge start a new row. */
    public void setWordWrapEnabled(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    public void setTextSize(float sizeDp) {
        textSize = sizeDp;
    }

    public void setXEntrySpace(float spaceDp) {
        xEntrySpace = spaceDp;
    }

    public void setYEntrySpace(float spaceDp) {
        yEntrySpace = spaceDp;
    }

    public void setYOffset(float offsetDp) {
        yOffset = offsetDp;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    public boolean isWordWrapEnabled() {
        return wordWrap;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public float getYOffset() {
        return yOffset;
    }
}

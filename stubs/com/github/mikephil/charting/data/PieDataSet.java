// Stand-in for MPAndroidChart's PieDataSet: only the members this app calls, plus what the
// PieChart stand-in reads.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    /** The label names the set; a pie's legend shows the entry labels instead, so it is not kept. */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /** Gap between neighbouring slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    // Moves a highlighted slice outward; the app's touch listener takes every tap, so no slice is
    // ever highlighted and there is nothing to shift.
    public void setSelectionShift(float shiftDp) {
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** Colour of slice i; the colours repeat when there are fewer colours than slices. */
    public int getColor(int i) {
        return colors.isEmpty() ? 0xFF888888 : colors.get(i % colors.size());
    }
}

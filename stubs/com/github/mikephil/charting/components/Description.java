// Stand-in for MPAndroidChart's Description: only the member this app calls.
package com.github.mikephil.charting.components;

public class Description {

    // The app only switches the description off; this chart has no description text to draw.
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

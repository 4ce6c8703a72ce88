package com.dalsafen.social_fever.utils;

/**
 * Picks one colour of a fixed palette for a key, from key.hashCode(), so one key always gets the
 * same colour.
 */
public class ColorGenerator {
    /** Material 600 shades, dark enough for white text. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff3949ab, 0xff1e88e5,
            0xff00897b, 0xff43a047, 0xfff4511e, 0xff6d4c41, 0xff546e7a});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }
}

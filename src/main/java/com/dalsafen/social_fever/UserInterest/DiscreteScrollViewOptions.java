package com.dalsafen.social_fever.UserInterest;

/**
 * Shared settings of the interest carousels.
 */
public class DiscreteScrollViewOptions {

    private static final int TRANSITION_TIME_MILLIS = 150;

    /** Time in ms to move the carousel by one item. */
    public static int getTransitionTime() {
        return TRANSITION_TIME_MILLIS;
    }
}

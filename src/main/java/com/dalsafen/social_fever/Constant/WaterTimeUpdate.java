/*
 * Water-reminder constants plus a single update callback for implementers.
 */
package com.dalsafen.social_fever.Constant;

public interface WaterTimeUpdate {
    /**
     * 60 * 60 * 1000 * 15 = 54,000,000 ms, or 15 hours. This fits in int before it is widened to
     * long.
     */
    public long waterTimeIntervel = 60 * 60 * 1000 * 15;
    public long oneGlassQuantity = 250;
    public void waterTimeUpdater();
}

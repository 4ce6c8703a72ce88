/*
 * Callback through which a like toggle reports its new checked state.
 */
package com.dalsafen.social_fever.HomeCustomViewClasses.like;

/**
 * Receives LikeButtonView's toggles.
 */
public interface SendBackResult {
    void sendBack(boolean isSelected);
}

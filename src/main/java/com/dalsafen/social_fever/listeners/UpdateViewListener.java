/*
 * Single-method callback that reports whether an operation succeeded, so a view can update.
 */
package com.dalsafen.social_fever.listeners;

public interface UpdateViewListener {

    public void updateView(boolean isSuccess);



}

/*
 * Callback that passes a success flag for refreshing a view, plus a separate hook for background
 * work.
 */
package com.dalsafen.social_fever.listeners;

public interface ContactListener {

    public void updateView(boolean isSuccess);
    public void inBackGround();

}

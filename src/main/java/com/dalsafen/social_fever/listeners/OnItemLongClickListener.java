/*
 * Callback for a long press on the item at a given position, receiving that item's view.
 */
package com.dalsafen.social_fever.listeners;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClicked(int position, View view);
}

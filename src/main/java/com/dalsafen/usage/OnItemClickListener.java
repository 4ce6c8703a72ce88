/*
 * Callback for a tap on an app row, passed that row's AppItem and its icon view.
 */
package com.dalsafen.usage;

import android.widget.ImageView;

import com.dalsafen.usage.data.AppItem;

public interface OnItemClickListener {
    void onItemClick(AppItem item, ImageView icon);
}

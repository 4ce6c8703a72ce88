/*
 * Contract for reporting which app package is currently in the foreground.
 */
package com.dalsafen.social_fever.ForegroundChecker.detectors;

import android.content.Context;

public interface Detector {
  String getForegroundApp(Context context);
}

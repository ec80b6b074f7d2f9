/*
 * Writes messages to the error log under the tag DianView, only when InterstitialAd.debug was true
 * at class load.
 */
package com.zalbevo.video;

import android.util.Log;

final class DianViewLog
{
  private static final boolean debugEnabled = InterstitialAd.debug;

  static void log(String message) {
    if (debugEnabled)
      Log.e("DianView", message);
  }
}

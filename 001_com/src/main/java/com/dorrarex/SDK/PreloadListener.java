/*
 * Receives the result of PreloadManager.preload: the ad is ready, or preloading failed.
 */
package com.dorrarex.SDK;

interface PreloadListener {
       void onPreloadReady(AdItem actItem);
    void onPreloadFailed(AdItem adItem);
}

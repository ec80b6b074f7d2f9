package com.dorrarex.SDK;

/**
 * The part of an ad a download result is about: the last part fetched, or the one that failed.
 */
enum DownloadType {
    END_CARD,
    VIDEO
}

package com.zalbevo.video;

import android.util.Base64;

/**
 * Turns a Base64 key string into the key's encoded bytes.
 */
final class KeyDecoder {

    static byte[] decodeKey(String key) {
        return Base64.decode(key, Base64.DEFAULT);
    }
}

/*
 * Enumerates the API request kinds, each with a fixed integer from 0 through 8 that is stored
 * explicitly, so getValue does not depend on ordinal().
 */
package com.dorrarex.SDK;

enum ApiModel {
    DORRAREX_API_MODEL_ACTIVE(0),
    DORRAREX_API_MODEL_UPDATECONFIG(1),
    DORRAREX_API_MODEL_PRELOADADLIST(2),
    DORRAREX_API_MODEL_PLAYAD(3),
    DORRAREX_API_MODEL_ACTION(4),
    DORRAREX_API_MODEL_REPORT(5),
    DORRAREX_API_MODEL_PRELOADCHECK(6),
    DORRAREX_API_MODEL_SHARE(7),
    DORRAREX_API_MODEL_LOG(8);

    private final int value;

    private ApiModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

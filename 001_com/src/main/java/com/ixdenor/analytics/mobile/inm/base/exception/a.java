/*
 * Provides a static hook that takes an exception and ignores it.
 */
package com.ixdenor.analytics.mobile.inm.base.exception;

public final class a {

    public static void a(Exception exception) {
        // no-op
    }
}

/*
 * Provides a static hook that accepts any object and does nothing.
 */
package com.ixdenor.analytics.mobile.inm.base.asserts;

public final class a {

    public static void a(Object obj) {
        // no-op
    }

}

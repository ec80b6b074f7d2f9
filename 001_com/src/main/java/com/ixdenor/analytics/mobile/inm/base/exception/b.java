/*
 * Declares a checked exception type with no added fields or constructors.
 */
package com.ixdenor.analytics.mobile.inm.base.exception;

public class b extends Exception {
}

/*
 * Wraps Message.obtain to build a Message with no target Handler that carries a code and an
 * object.
 */
package com.altavel.adsdk;

import android.os.Message;

public class ActionMessage {
	public static Message obtain(int what, Object obj) {
		return Message.obtain(null, what, obj);
	}
}

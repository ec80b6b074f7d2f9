/*
 * Stand-in for the billing SDK's key-value payload (s1 common data).
 */
package com.s1.common.data;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> {
}

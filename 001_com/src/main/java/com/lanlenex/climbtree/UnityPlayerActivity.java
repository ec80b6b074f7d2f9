package com.lanlenex.climbtree;

/**
 * Declares no members. All behaviour comes from UnityPlayerNativeActivity.
 */
public class UnityPlayerActivity extends UnityPlayerNativeActivity {
	
}

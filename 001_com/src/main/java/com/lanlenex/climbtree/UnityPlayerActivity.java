package com.lanlenex.climbtree;

/**
 * Declares no members. All behaviour comes from SkynetBaseUnityActivity.
 */
public class UnityPlayerActivity extends com.lanlenex.lib.SkynetBaseUnityActivity {
	
}

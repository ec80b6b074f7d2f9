/*
 * Stand-in for the Unity engine's native activity, the base of the game's activity. The engine
 * (its renderer and scene) is not rebuilt: this is a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}

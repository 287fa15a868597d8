// Stand-in for the Unity engine's player, which hosts this plug-in and isn't here: it holds only
// what the plug-in reads, the game's activity, which the host (or a test) sets.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}

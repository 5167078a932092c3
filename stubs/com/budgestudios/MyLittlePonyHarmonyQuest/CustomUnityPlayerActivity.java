// The game activity stand-in: the launcher hands over to it by name. No game is written;
// like the engine's player activity, it makes itself UnityPlayer.currentActivity.
package com.budgestudios.MyLittlePonyHarmonyQuest;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class CustomUnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

package com.dranemex.game.play;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Activity that hosts the Unity player view as its whole content. KUnityContext builds on it.
 */
public class UnityPlayerActivity extends Activity {

    // the Unity view; subclasses add and remove their own views on it
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}

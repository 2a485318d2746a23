/*
 * Declares the callbacks a host activity forwards to the SDK layer: Android lifecycle, activity
 * results, configuration and permission events, plus game requests such as sharing, rewarded ads,
 * account center, FAQ, custom events, invite counts and binding status.
 */
package com.dranemex.game.sdk.base;

import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityListener {

	void onStart();

	void onPause();

	void onResume();

	void onRestart();

	void onNewIntent(Intent newIntent);

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Configuration newConfig);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	
	void share();

	void reportCustomEvent(String param);

	void showRewardedAd();

	void openAccountCenter();

	void onTutorialCompleted();

	void openFAQ();

	int GetInvitedCount();


	boolean GetIsBoundGoogleOrIsBoundFaceBook();

	void onBackPressed();
}

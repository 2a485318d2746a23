/*
 * Hosts the Unity player as the Android activity and bridges it to the native SDK in both
 * directions. Unity calls SDKCall with a string key to start actions, most of which are posted
 * through KSDK.runOnMainThread and forwarded to KUser or KSDK. It calls SDKCallWithRet to read
 * device, build and server settings as strings. Results come back through the KSDKListener that
 * initSDK installs, which calls sendCallback to deliver "name~payload" to the SDKCallMessage
 * function on the SDK_CALLBACK object. The activity also shows a splash image over the player
 * until HideSplash removes it, and it forwards lifecycle, activity-result and permission callbacks
 * to KSDK.
 */
package com.dranemex.game.play;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.dranemex.game.sdk.KSDK;
import com.dranemex.game.sdk.KUser;
import com.dranemex.helper.utils.Helper;
import com.dranemex.helper.utils.KGameUtils;
import com.dranemex.helper.utils.KMacUtils;
import com.dranemex.helper.utils.Logger;
import com.smarx.notchlib.NotchScreenManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;

public class KUnityContext extends UnityPlayerActivity {
    /**
     * UnitySendMessage finds the receiver by these names, so they must match the game object and
     * method in the Unity scene.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "SDK_CALLBACK";
    public static final String CALLBACK_GAMEOBJECT_FUNC = "SDKCallMessage";

    /**
     * Splash overlay on top of the player; stays null when no splash_bg drawable exists and is
     * reset to null by HideSplash.
     */
    private ImageView bgView = null;
    /**
     * Last IMEI read for each slot; each query overwrites it, and it holds "" when the read fails.
     */
    private static String DEVICE_ID_IMEI_1 = "";
    private static String DEVICE_ID_IMEI_2 = "";

    // 加密key
    private static char EncryptKEY = '0';
    /**
     * Settings handed to Unity unchanged by SDKCallWithRet under the keys "host", "port",
     * "versionurl", "file_list_name" and "splash_bg_name".
     */
    private static String Host = "http://login.game.example";
    private static String Port = "7777";
    private static String VersionUrl = "http://data.game.example/data/version_en.php";
    private static String FileListName = "612ebff9aec7cbfdc078158edb5a6228";
    private static String SplashBgName = "ff9acbf522612ebdc078a6158edbec78";
    private static PowerManager.WakeLock wakeLock;
    private static Context context;
    private static int REQUEST_READ_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Holds this activity from onCreate on.
        context = this;

        // 让手机屏幕显示到刘海区域
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        // Runs after super.onCreate, because it adds the overlay to mUnityPlayer from the base
        // activity.
        InitBgView();

        // isInitialized is checked right after sync and the result is only logged; a later "udid"
        // query still copes with a null id by returning "".
        OpenUDID_manager.sync(this);
        if (OpenUDID_manager.isInitialized()) {
            Logger.d("open udid init success");
        } else {
            Logger.e("open udid init failed");
        }

        CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID", false);
        Logger.e("activity is init");

        // Called last in onCreate; Unity can send SDK_INIT again, and that installs a fresh
        // listener and calls init a second time.
        initSDK();
    }

    /**
     * XORs each byte with the low 8 bits of cKey, so applying the same key twice restores ASCII
     * input. For example 'A' (0x41) ^ '0' (0x30) = 0x71 'q', and 0x71 ^ 0x30 = 0x41 again. Both
     * conversions use the platform default charset.
     */
    public static String encryptAndDencrypt(String strIn, char cKey) {
        // getBytes() returns a new array, so the bytes are overwritten in place and strIn is not
        // changed.
        byte[] bytes = strIn.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ cKey);
        }
        return new String(bytes, 0, bytes.length);
    }

    public void InitBgView() {
        int splashImgId = this.getResources().getIdentifier("splash_bg", "drawable", this.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists; then no overlay is made,
        // and HideSplash later only clears a null field.
        if (splashImgId == 0) {
            Log.e(KUnityContext.TAG, "can not load the splash image :  " + "splash_bg");
            return;
        }
        bgView = new ImageView(this);
        bgView.setBackgroundResource(splashImgId);
        // Added on top of the Unity view so it covers the game until HideSplash removes it.
        mUnityPlayer.addView(bgView);
    }

    public void HideSplash()
    {
        Log.d(TAG, "HideSplash");
        // 解决 Only the original thread that created a view hierarchy can touch its views. 问题
        Handler handler = new Handler(Looper.getMainLooper());
        // The removal and the null reset both run on the main thread, so a second HideSplash finds
        // bgView null and changes nothing.
        handler.post(new Runnable(){
            public void run(){
                Log.d(TAG, "HideSplash run");
                if (bgView != null) {
                    mUnityPlayer.removeView(bgView);
                }
                bgView = null;
            }
        });
    }


    static final String TAG = "com.u3d.plugins";

    public static String getSimImei(TelephonyManager tm, int slotIdx) {
        try {
            // getImei(int) is found by reflection. If the method is missing or the call is
            // refused, the exception is swallowed and the method returns null, as it does for a
            // null IMEI.
            Method declaredMethod = tm.getClass().getMethod("getImei", int.class);
            String imei = (String) declaredMethod.invoke(tm, slotIdx);
            if (imei != null) {
                return imei;
            }
        } catch (Exception e) {
        }
        return null;
    }


    //-----------------------------------------------------------
    //------------------------- 下面开始是SDK相关的API-----------------------
    //-----------------------------------------------------------
    public void SDKCall(String key, String data)
    {
        // Keys are matched case-sensitively with equals, unlike SDKCallWithRet. A key that matches
        // nothing is only logged, and no callback is sent for it.
        Logger.d("SDKCall : " + key + "   data = " + data);

        if (key.equals("SDK_INIT")) {
            this.initSDK();
        } else if (key.equals("SDK_LOGIN")) {
            this.login(data);
        } else if (key.equals("SDK_SWITCH_LOGIN")) {
            this.switchLogin();
        } else if (key.equals("SDK_SHOW_ACCOUNT_CENTER")){
            this.showAccountCenter();
        } else if (key.equals("SDK_LOGOUT")) {
            this.logout();
        } else if (key.equals("SDK_SUBMIT_EXTRA_DATA")) {
            this.submitExtraData(data);
        } else if (key.equals("SDK_EXIT")) {
            this.exit();
        } else if (key.equals("SDK_RESTART")) {
            this.restart();
        } else if (key.equals("SDK_POST_GIFT_CODE")) {
            // gift codes are accepted but not handled here
        } else if (key.equals("SDK_PAY")) {
            this.pay(data);
        } else if (key.equals("SDK_KILL")) {
            // finish is followed by System.exit(0), which ends the process at once; Unity gets no
            // callback.
            this.finish();
            System.exit(0);
        } else if (key.equals("SDK_SHARE")) {
            this.share();
        } else if (key.equals("SDK_REWARDEAD")) {
            this.showRewardedAd();
        } else if (key.equals("SDK_OPENACCOUNTCENTER")) {
            this.openAccountCenter();
        } else if (key.equals("SDK_OPENFAQ")) {
            this.openFAQ();
        } else if(key.equals("SDK_ONTUTORIALCOMPLETED")) {
            Logger.d("-----onTutorialCompleted-111111111111111111111-----");
            this.onTutorialCompleted();
        } else if(key.equals("SDK_REPORTCUSTOMEVENT")) {
            this.reportCustomEvent(data);
        } else {
            Logger.w("unknown unity message : " + key + "  params : " + data);
        }
    }

    /**
     * Answers synchronously and matches keys case-insensitively, so "UDID" and "udid" behave the
     * same. An unrecognised key is logged and gets "".
     */
    public String SDKCallWithRet(String key, String data)
    {
        if (key.equalsIgnoreCase("mac")) {
            return KMacUtils.getMac();
        } else if (key.equalsIgnoreCase("udid")) {
            String udid = OpenUDID_manager.getOpenUDID();
            // OpenUDID may not have finished initialising yet, so a null id is turned into "".
            if (udid == null) {
                return "";
            }

            return udid;
        } else if (key.equalsIgnoreCase("channel_id")) {
            return Helper.getMetaDataByKey(this, "ksdk.channel_id");
        } else if (key.equalsIgnoreCase("channel_name")) {
            return Helper.getMetaDataByKey(this, "ksdk.channel_name");
        } else if (key.equalsIgnoreCase("package_id")) {
            return Helper.getMetaDataByKey(this, "ksdk.package_id");
        } else if (key.equalsIgnoreCase("imei1")) {
            // Reads SIM slot 0 each time; slot 1 is read the same way below.
            DEVICE_ID_IMEI_1 = getSimImei((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE), 0);
            if (DEVICE_ID_IMEI_1 == null) {
                DEVICE_ID_IMEI_1 = "";
            }
            return DEVICE_ID_IMEI_1;
        } else if (key.equalsIgnoreCase("imei2")) {
            DEVICE_ID_IMEI_2 = getSimImei((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE), 1);
            if (DEVICE_ID_IMEI_2 == null) {
                DEVICE_ID_IMEI_2 = "";
            }
            return DEVICE_ID_IMEI_2;
        } else if (key.equalsIgnoreCase("versionCode")) {
            return KGameUtils.getInstance(this).getGameBuild();
        } else if (key.equalsIgnoreCase("versionName")) {
            return KGameUtils.getInstance(this).getGameVersion();
        } else if (key.equalsIgnoreCase("appName")) {
            return KGameUtils.getInstance(this).gameName();
        } else if (key.equalsIgnoreCase("packageName")) {
            return KGameUtils.getInstance(this).getGameBundle();
        } else if (key.equalsIgnoreCase("SDK_InvitedCount")) {
            // Numbers and booleans are sent as text, for example 3 becomes "3" and true becomes
            // "true".
            return String.valueOf(GetInvitedCount());
        } else if (key.equalsIgnoreCase("SDK_GetLanguageType")) {
            // From API 24 on, the first entry of the user's locale list is used, otherwise the
            // default locale. English in the US gives "en-US"; an empty country gives "en-".
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
            String language = locale.getLanguage() + "-" + locale.getCountry();
            Log.d(KUnityContext.TAG, "language: " + language);

            return language;
        } else if (key.equalsIgnoreCase("SDK_ISBINDING")) {
            return String.valueOf(GetIsBoundGoogleOrIsBoundFaceBook());
        } else if (key.equalsIgnoreCase("WRITE_EXTERNAL_STORAGE")) {
            // Gives "1" only when the platform says a rationale should be shown, that is after an
            // earlier request was denied. It gives "0" otherwise, including when the permission is
            // granted or was never asked for.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                return "1";
            }

            return "0";
        } else if (key.equalsIgnoreCase("host")) {
            return Host;
        } else if (key.equalsIgnoreCase("port")) {
            return Port;
        } else if (key.equalsIgnoreCase("versionurl")) {
            return VersionUrl;
        } else if (key.equalsIgnoreCase("file_list_name")) {
            return FileListName;
        } else if (key.equalsIgnoreCase("splash_bg_name")) {
            return SplashBgName;
        } else if (key.equalsIgnoreCase("isuselocalconf")) {
            // Always reports "false" to Unity.
            return "false";
        }

        Logger.e("can not handle the SDKCallWithRet key : " + key);
        return "";
    }

    public void initSDK() {
        // A new listener bound to this activity is set before init, so results produced by init
        // can reach Unity.
        KSDK.getInstance().setSDKListener(new KSDKListener(this));
        KSDK.getInstance().init(this);
        Logger.setLogMode(true);
    }

    public void sendCallback(String method, String params)
    {
        // A null params becomes "", so the message is just "name~". ("SDK_INIT_RET", "ok") sends
        // "SDK_INIT_RET~ok".
        if (params == null) {
            params = "";
        }
        UnityPlayer.UnitySendMessage(KUnityContext.CALLBACK_GAMEOBJECT_NAME, KUnityContext.CALLBACK_GAMEOBJECT_FUNC, method + "~" + params);
    }

    public void login(final String data) {
        // The work is posted through KSDK.runOnMainThread instead of running on the caller's
        // thread; data is final so the Runnable can capture it. The switchLogin, logout, pay and
        // other wrappers below follow the same pattern.
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().login(data);
            }
        });
    }

    public void switchLogin() {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().switchLogin();
            }
        });
    }

    public void showAccountCenter()
    {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().showAccountCenter();
            }
        });
    }

    public void submitExtraData(final String params) {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().submitExtraData(params);
            }
        });
    }

    public void logout() {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().logout();
            }
        });
    }

    public void exit() {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().exit();
            }
        });
    }

    public void restart() {
        Log.d("Unity", "========restart");
        // Relaunches the app's own launch activity; PendingIntent needs FLAG_IMMUTABLE or
        // FLAG_MUTABLE on API 31 and above.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before the process dies, so the system can start the app after it
        // is gone; the RTC type does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        finish();
        // Kills this process right after finish, leaving the alarm to start the app again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void pay(final String params) {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().pay(params);
            }
        });
    }

    public void commonCall(final String key, final String params) {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KUser.getInstance().commonCall(key, params);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In this and most lifecycle callbacks KSDK is told first and the base activity second.
        KSDK.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        KSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        KSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        KSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        KSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        KSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        KSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        KSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Here super runs first and KSDK second, as in onRequestPermissionsResult.
        super.onConfigurationChanged(newConfig);
        KSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 邀请分享
     */
    public void share() {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KSDK.getInstance().share();
            }
        });
    }

    /**
     * 广告游戏内奖励
     */
    public void showRewardedAd() {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KSDK.getInstance().showRewardedAd();
            }
        });
    }

    /**
     * 显示账号中心界面
     */
    public void openAccountCenter() {
        // Called directly on the caller's thread, unlike share and showRewardedAd; openFAQ does
        // the same.
        KSDK.getInstance().openAccountCenter();
    }

    public void onTutorialCompleted() {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("-----onTutorialCompleted-22222222-----");
                KSDK.getInstance().onTutorialCompleted();
            }
        });
    }

    public void reportCustomEvent(final String params) {
        KSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KSDK.getInstance().reportCustomEvent(params);
            }
        });
    }

    /**
     * 显示FAQ界面
     */
    public void openFAQ() {
        KSDK.getInstance().openFAQ();
    }


    /**
     * 获取邀请人数
     * @return 邀请人数
     */
    public int GetInvitedCount() {
        // Returns whatever KSDK reports; SDKCallWithRet turns it into text for Unity.
        return KSDK.getInstance().GetInvitedCount();
    }

    /**
     * 是否绑定正式帐号
     */
    public boolean GetIsBoundGoogleOrIsBoundFaceBook() {
        return KSDK.getInstance().GetIsBoundGoogleOrIsBoundFaceBook();
    }

}

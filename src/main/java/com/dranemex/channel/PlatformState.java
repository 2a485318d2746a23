/*
 * Bridges the game's channel calls to a third-party game SDK through one shared instance. init
 * must run first: it stores the activity and registers a single event receiver, which turns the
 * SDK's login, logout, purchase and exit events into calls on the game's listeners and on KSDK.
 * login, submitExtraData and pay parse the game's requests or JSON strings and hand them to
 * GameSdk. The fail counter and the enter-game flag carry state between those requests and later
 * receiver callbacks. Share, reward-ad, account-center and lookup helpers forward single calls and
 * route their results to KSDK or the log.
 */
package com.dranemex.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.dranemex.game.sdk.KLoginResult;
import com.dranemex.game.sdk.KSDK;
import com.dranemex.helper.Listener;
import com.dranemex.helper.utils.Logger;
import com.valmelor.global.gamesdk.EventReceiver;
import com.valmelor.global.gamesdk.EventType;
import com.valmelor.global.gamesdk.FirebaseMessageTokenListener;
import com.valmelor.global.gamesdk.GameSdk;
import com.valmelor.global.gamesdk.OnRewardListener;
import com.valmelor.global.gamesdk.PurchaseParams;
import com.valmelor.global.gamesdk.RegionCodeResultListener;
import com.valmelor.global.gamesdk.RoleInfo;
import com.valmelor.global.gamesdk.ShareCallback;
import com.valmelor.global.gamesdk.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {
    /**
     * Created lazily by getInstance; every caller shares this one object and so one login state.
     */
    private static PlatformState instance;
    private Activity mActivity;
    private Listener.ExitListener mExitListener;
    private Listener.InitListener mInitListener;
    private Listener.LoginListener mLoginListener;
    /**
     * Set from each successful login; it is not cleared on logout or failure.
     */
    private String mUserId = "";
    /**
     * Counts login failures in a row and bounds automatic retries in onLoginFailed; reset to 0 by
     * login(), a success, a logout and the enter-game logout path.
     */
    private int mFailCallCount = 0;
    /**
     * True once submitExtraData reports an "EnterGame" event; while true, a login failure is
     * treated as a logout instead of a retry, and login() clears it.
     */
    private boolean mIsEnterGame = false;
    /**
     * Built on the first init only, so it keeps the activity and listener captured from that first
     * call.
     */
    private EventReceiver mEventReceiver;

    private static String TAG = "SDK";

    public static PlatformState getInstance() {
        if (instance == null) {
            instance = new PlatformState();
        }
        return instance;
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /**
     * Reapplies the full-screen flags each time the activity resumes; it does nothing before init
     * has set mActivity, or below API 19.
     */
    public void onResume() {
        // immersive full-screen mode
        if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void share(){

        // Success or failure of the share is passed straight to KSDK; no other state changes.
        GameSdk.shareAppToFacebook(new ShareCallback() {
            @Override
            public void onShareSuccess() {
                KSDK.getInstance().onShareSuccess();
            }

            @Override
            public void onShareFailed() {
                KSDK.getInstance().onShareFailed();
            }
        });
    }
    public void showRewardedAd(final Activity activity){


        // When no ad is ready the call returns silently and KSDK hears nothing; onRewardResult
        // fires only when the SDK grants the reward.
        if (GameSdk.isRewardVideoAdReady()) {
            GameSdk.showRewardVideoAd(activity, new OnRewardListener() {
                @Override
                public void onReward() {
                    KSDK.getInstance().onRewardResult();
                }
            });
        }

    }
    public void openAccountCenter(){

        GameSdk.launchAccountCenter();
    }
    public void openFAQ(){

        GameSdk.launchFAQ();
    }

    public void onTutorialCompleted(){

        Logger.d( "-----onTutorialCompleted------" );
        GameSdk.onTutorialCompleted();
    }

    public int GetInvitedCount(){
        // Reads the current user from the SDK on each call; with no user yet it returns 0 rather
        // than failing.
        UserInfo userInfo = GameSdk.getUserInfo();
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getInvitedCount();
    }
    public boolean GetIsBoundGoogleOrIsBoundFaceBook(){
        // True when either linked account is bound; false when there is no user info.
        UserInfo userInfo = GameSdk.getUserInfo();
        if (userInfo == null) {
            return false;
        }
        return userInfo.isBoundGoogle() || userInfo.isBoundFacebook();
    }

    public void reportCustomEvent(final Activity activity,final String params){

        // Reports the fixed VIP3 event type to the SDK.
        GameSdk.reportCustomEvent(EventType.VIP3);

    }
    public void resolveRegionCode(View view) {
        // The resolved region code is only written to the log; nothing reaches the caller.
        GameSdk.resolveRegionCode(new RegionCodeResultListener() {
            @Override
            public void onRegionCodeResolved(String regionCode) {
                Log.d(TAG,"onRegionCodeResolved: " + regionCode);
            }
        });
    }

    public void getFirebase(final Activity activity){

        // Both the token and any error message go only to the log.
        GameSdk.getFirebaseMessageToken(new FirebaseMessageTokenListener() {
            @Override
            public void onSuccess(String token) {
                Log.d(TAG, "onSuccess: token = " + token);
            }

            @Override
            public void onError(String msg) {
                Log.d(TAG, "onError: " + msg);
            }
        });
    }
    public void init(final Activity activity, final Listener.InitListener listener){
        // mActivity set here is what onResume uses for the full-screen flags.
        mActivity = activity;
        mInitListener = listener;

        // One receiver for the process: the SDK keeps every receiver it is given, so a later init
        // (Unity's SDK_INIT after the game activity's own) must not add a second one.
        if (mEventReceiver == null) mEventReceiver = new EventReceiver() {
            @Override
            public void onLoginSucceed(UserInfo userInfo) {
                Log.d(TAG, "onLoginSucceed: 登录成功");
                // Copies the SDK user into the game's login result and remembers the id; a success
                // also resets the failure counter so a later failure streak starts from 0.
                KLoginResult result = new KLoginResult();
                result.userId = userInfo.getUserId();
                result.token = userInfo.getAccessToken();
                result.isBoundGoogle = userInfo.isBoundGoogle();
                result.isBoundFaceBook = userInfo.isBoundFacebook();
                result.invitedCount = userInfo.getInvitedCount();
                mUserId = userInfo.getUserId();
                mFailCallCount = 0;
                Log.d(TAG, "userId = " + result.userId);
                // Only whether a token exists is logged, never its value.
                Log.d(TAG, ":token = " + (result.token != null ? "***" : null));
                Log.d(TAG, ":invitedCount = " + result.invitedCount);
                // Success goes only to the listener stored by login(); if login() was never
                // called, the result is dropped after mUserId is saved.
                if(mLoginListener != null) {
                    Log.d(TAG, "mLoginListener = " + mLoginListener);
                    mLoginListener.onLoginSuccess(result);
                }
            }

            @Override
            public void onLoginFailed() {
                Log.d(TAG, "onLoginFailed: 登录失败");
                mFailCallCount++;
                // After an EnterGame report, a failure is passed on as a logout through the
                // captured init listener, and the flag and counter are reset, so no retry starts.
                if (mIsEnterGame) {
                    mIsEnterGame = false;
                    mFailCallCount = 0;
                    listener.onLogoutSuccess();
                    return;
                }
                // retry the login a limited number of times
                if (mFailCallCount <= 5) {
                    // The counter is raised before this check, so failures 1 to 5 each relaunch
                    // login and the sixth stops; after six failures mFailCallCount is 6 and no
                    // launch follows.
                    GameSdk.launchLogin();
                }
            }

            @Override
            public void onLogout() {
                Log.d(TAG, "onLogout: 退出登录");
                // Logout reaches the game through the captured init listener, not through the
                // LogoutListener passed to logout or switchAccount.
                listener.onLogoutSuccess();
                mFailCallCount = 0;
            }

            @Override
            public void onPurchaseFailed(String debugMessage) {
                // Purchase results are only logged; the PayListener given to pay is not told.
                Log.d(TAG, "onPurchaseFailed: 购买失败：" + debugMessage);
            }

            @Override
            public void onPurchaseSucceed() {
                Log.d(TAG, "onPurchaseSucceed: 购买成功");
            }

            @Override
            public void onExitGame() {
                Log.d(TAG, "onExitGame: 退出游戏");
                // Below API 30 the activity is finished first; on every version the process then
                // ends with System.exit(0).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    activity.finish();
                }
                System.exit(0);
            }
        };
        // The same receiver object is registered on each init.
        GameSdk.registerEventReceiver(mEventReceiver);
        // Init reports success right after registration with an empty JSON object, without waiting
        // for any SDK callback.
        listener.onInitSuccess("{}");
    }

    public void login(final Activity activity, final String type, final Listener.LoginListener listener){
        // Resets the flag and counter so a new login gets the full five retries and a failure is
        // not taken as a logout.
        mLoginListener = listener;
        mIsEnterGame =false;
        mFailCallCount = 0;
        GameSdk.launchLogin();
    }

    public void logout(final Activity activity, final Listener.LogoutListener listener){
        Logger.d( "------logout-------" );
        // Switches account in the SDK; the result arrives later through the receiver's onLogout.
        GameSdk.switchAccount();
    }

    public void submitExtraData(final Activity activity, String paramsString){
        try {
            // Every key read below must be present with a fitting type; a missing one throws
            // JSONException, which is caught and logged, so nothing is reported, the group-join
            // case included.
            JSONObject param = new JSONObject( paramsString );
            String type = param.getString( "type" );
            JSONObject data = param.getJSONObject( "data" );
            int setBehavior = data.getInt( "setBehavior" );
            String userId = data.getString("userId");
            String roleId = data.getString("roleId");
            String roleName = data.getString("roleName");
            int roleLevel = data.getInt("roleLevel");
            String serverId = data.getString("serverId");
            String serverName = data.getString("serverName");
            int vipLevel = data.getInt("vipLevel");
            int currentGold = data.getInt("currentGold");
            int createTime = data.getInt("createTime");
            String commandLv = data.getString( "commandLv" );
            // Maps type case-insensitively: "CreateAccount" gives 4 and CREATE_ROLE, "LevelUp"
            // gives 2 and LEVEL_UP, "EnterGame" gives 1 and sets mIsEnterGame; any other type
            // keeps 0 and is reported as ENTER_GAME without setting the flag.
            int behaviorState = 0;
            if (type.equalsIgnoreCase( "CreateAccount" )) {
                behaviorState = 4;
            } else if (type.equalsIgnoreCase( "EnterGame" )) {
                behaviorState = 1;
                mIsEnterGame = true;
            } else if (type.equalsIgnoreCase( "LevelUp" )) {
                behaviorState = 2;
            }else if (type.equalsIgnoreCase( "JoinQQGroup" )){
                // The group-join request opens a link and returns before any role report.
                Log.d( "SDK", "JoinQQGroup" );
                String qqGroupKey = data.getString("QQGroupKey");
                joinQQGroup( activity, qqGroupKey );
                return;
            }

            RoleInfo.Behavior behavior;
            if (behaviorState == 4) {
                behavior = RoleInfo.Behavior.CREATE_ROLE;
            } else if (behaviorState == 2) {
                behavior = RoleInfo.Behavior.LEVEL_UP;
            } else {
                behavior = RoleInfo.Behavior.ENTER_GAME;
            }

            // commandLv arrives as a string and is parsed into the city level, so "12" becomes 12.
            GameSdk.reportRoleInfo(new RoleInfo.Build(behavior)       //上报的类型
                    .setId(roleId)                    //角色ID
                    .setName(roleName)              //角色名
                    .setLevel(roleLevel)                    //等级
                    .setCityLevel(Integer.parseInt(commandLv))                  //城市等级
                    .setUserId(userId)
                    .setServerId(serverId)                  //服务器ID
                    .setServerName(serverName)        //区服名
                    .build());
        } catch (JSONException e) {
            Logger.w( "submit extra data failed, " + paramsString );
            e.printStackTrace();
        }
    }

    public boolean joinQQGroup(Activity activity, String param) {
        // Appends param to a fixed deep link and tries to open it; returns true only when
        // startActivity succeeds, and false for a null activity or any exception, such as no app
        // handling the link.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + param));
        if (activity != null) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    private String getPropreUrl(Activity activity, String targetName) {
        return null;
    }

    public void pay(final Activity activity, final String paramsString, final Listener.PayListener listener){
        Logger.d( "------pay-------" );
        try {
            // All fourteen keys are required; one missing or mistyped key throws JSONException,
            // which is logged, and no purchase is launched.
            JSONObject respJson = new JSONObject( paramsString );
            int userId = respJson.getInt( "userId" );
            String roleId = respJson.getString( "roleId" );
            String roleName = respJson.getString( "roleName" );
            int roleLevel = respJson.getInt( "roleLevel" );
            String serverId = respJson.getString( "serverId" );
            String serverName = respJson.getString( "serverName" );
            int vipLevel = respJson.getInt( "vipLevel" );
            int currentGold = respJson.getInt( "currentGold" );
            int createTime = respJson.getInt( "createTime" );
            String orderId = respJson.getString( "orderId" );
            String productName = respJson.getString( "productName" );
            String productDesc = respJson.getString( "productDesc" );
            int productType = respJson.getInt( "productType" );
            String sdkProductId = respJson.getString( "sdkProductId" );

            // productType 9 selects a subscription and any other value an in-app item; the payload
            // joins server and order ids, so serverId "s1" and orderId "1001" give "s1,1001".
            PurchaseParams param = new PurchaseParams.Build(sdkProductId)
                    .setOrderId(orderId) //游戏生成的订单号
                    .setSkuType(productType == 9 ? PurchaseParams.SkuType.SUBS : PurchaseParams.SkuType.INAPP)
                    .setRoleId(roleId)                 //角色id
                    .setServerId(serverId)                        //服务器ID
                    .setProductName(productName)                   //商品名称
                    .setServerName(serverName)                  //区域服名称
                    .setPayCallbackUrl("")     //游戏的支付回调地址
                    .setPayload(serverId+","+orderId)        //附加信息
                    .build();

            // The outcome comes back through onPurchaseSucceed or onPurchaseFailed in the
            // receiver; the listener is not called here.
            GameSdk.launchPurchase(param);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w( "pay params failed : " + paramsString );
        }
    }

    public void exit(final Activity activity, final Listener.ExitListener listener){
        Logger.d( "------exit-------" );
        // Only stores the listener; closing the game happens in the receiver's onExitGame.
        mExitListener = listener;
    }

    public void switchAccount(final Activity activity, Listener.LogoutListener listener) {
        Logger.d( "------switchAccount-------" );
        // Same SDK call as logout; the LogoutListener argument is not called, and the result comes
        // back through onLogout.
        GameSdk.switchAccount();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // do nothing
    }

    public void onNewIntent(Intent data){
        // do nothing
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // do nothing
    }

    public void onConfigurationChanged(Configuration newConfig){
        // do nothing
    }
}

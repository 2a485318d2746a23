package com.appsflyer.share;

import android.content.Context;

/** Stand-in for the AppsFlyer SDK's ShareInviteHelper: hands out invite LinkGenerators. */
public final class ShareInviteHelper {

    private ShareInviteHelper() {
    }

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator(context.getPackageName());
    }
}

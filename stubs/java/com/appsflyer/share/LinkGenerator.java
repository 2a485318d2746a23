/*
 * Nothing is sent to AppsFlyer and onResponseError is never called, unlike the SDK, which requests
 * the link from its servers and can report a failure.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's invite LinkGenerator. generateLink answers on the main looper
 * with a local link, https://invite.local/<package>?channel=<channel>&<key>=<value>..., every
 * value URL-encoded, in the order the parameters were added.
 */
public class LinkGenerator {

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String packageName;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String channel;

    LinkGenerator(String packageName) {
        this.packageName = packageName;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void generateLink(Context context, ResponseListener listener) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("invite.local").appendPath(packageName);
        if (channel != null) {
            builder.appendQueryParameter("channel", channel);
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        String link = builder.build().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(link));
    }
}

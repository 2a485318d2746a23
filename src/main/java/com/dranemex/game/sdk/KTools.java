/*
 * Reads text files from the app's assets through the Activity held by KSDK, returning their
 * contents as one string.
 */
package com.dranemex.game.sdk;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class KTools {

    public static String readFromAssets(String fileName) {
        String content = "";
        // getAssets runs inside the try, so a missing file or a call before KSDK.init (null
        // context) is caught and yields an empty string.
        try (InputStream is = getAssets().open(fileName)) {
            content = readTextFromStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static AssetManager getAssets() {
        return KSDK.getInstance().getContext().getAssets();
    }

    public static String readTextFromStream(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        // readLine drops line terminators and each line gets "\n" back, so "a\r\nb" becomes
        // "a\nb\n"; decoding uses the platform default charset.
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }
}

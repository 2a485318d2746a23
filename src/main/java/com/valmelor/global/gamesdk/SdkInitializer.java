/*
 * Uses a ContentProvider only as a startup hook. Android creates registered providers as the app
 * process starts, and onCreate passes the provider's Context to SdkCore.initialize. Every data
 * method is inert: delete and update report 0 rows, and insert, query and getType return null.
 */
package com.valmelor.global.gamesdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmelor.global.gamesdk.internal.SdkCore;

/**
 * Initializes the SDK when the app's content providers are created.
 */
public final class SdkInitializer extends ContentProvider {

    /**
     * No data is stored, so this reports zero rows affected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        SdkCore.getInstance().initialize(context);
        // Returning true tells Android the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

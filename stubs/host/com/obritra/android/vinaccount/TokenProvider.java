/*
 * Stand-in for the account app's token provider (content://com.obritra.android.vinaccount/token),
 * which another app on the device provides: one row, column "token", holding the token it was
 * given; no row while it has none.
 */
package com.obritra.android.vinaccount;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class TokenProvider extends ContentProvider {
    public static final String AUTHORITY = "com.obritra.android.vinaccount";
    public String token;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"token"});
        if (token != null && "/token".equals(uri.getPath())) {
            cursor.addRow(new Object[]{token});
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Passes every query, type lookup, insert, update and delete to a SleepTrackProvider created in
 * onCreate. It also offers static helpers that map an alarm group type to a content URI and column
 * projection. Both helpers first run the type through AlarmGroups.resolveType and choose by the
 * result: 4 gives events, 2 gives calendar alarms and 1 gives plain alarms. Any other result gives
 * null, which callers must handle.
 */
package com.elmevik.alarmclock.framework.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import unnamed.AlarmCalendarContract;
import unnamed.AlarmContract;
import unnamed.AlarmGroups;
import unnamed.EventUri;
import unnamed.SleepTrackProvider;

public class ClockProvider extends ContentProvider {
  private SleepTrackProvider provider = null;

  @Override
  public boolean onCreate() {
    
    // The delegate is built here because the provider's context is available in onCreate; each
    // data method assumes this has already run.
    provider = new SleepTrackProvider(getContext());
    provider.onCreate();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return provider.query(uri, projection, selection, selectionArgs, sortOrder);
  }

  @Override
  public String getType(Uri uri) {
    return provider.getType(uri);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return provider.update(uri, values, selection, selectionArgs);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return provider.insert(uri, values);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return provider.delete(uri, selection, selectionArgs);
  }

  public static Uri getContentUri(int type) {
    int resolvedType = AlarmGroups.resolveType(type);
    if (resolvedType == 4) {
      return EventUri.CONTENT_URI;
    } else if (resolvedType == 2) {
      return AlarmCalendarContract.CONTENT_URI;
    } else if (resolvedType == 1) {
      return AlarmContract.CONTENT_URI;
    } else {
      return null;
    }
  }

  /**
   * Uses the same resolved-type mapping as getContentUri, so for the same type both helpers return
   * a matching URI and column set.
   */
  public static String[] getProjection(int type) {
    int resolvedType = AlarmGroups.resolveType(type);
    if (resolvedType == 4) {
      return EventUri.EVENT_COLUMNS;
    } else if (resolvedType == 2) {
      return AlarmCalendarContract.CALENDAR_COLUMNS;
    } else if (resolvedType == 1) {
      return AlarmContract.COLUMNS;
    } else {
      return null;
    }
  }
}

/*
 * RemoteViews subclass whose only constructor passes a null Map to the superclass.
 */
package com.elmevik.alarmclock.base.notification;

import android.widget.RemoteViews;

import java.util.Map;

public class NotificationTransparentRemoteViews extends RemoteViews {
  protected NotificationTransparentRemoteViews() {
    super((Map)null); 
  }
}

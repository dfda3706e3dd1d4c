/*
 * Keeps a notification's display values (icon id, title, text, chronometer flag) next to a
 * NotificationCompat.Builder that builds it. Each standard setter of ExtendedBuilder is overridden
 * to forward to a same-named method ending in 2, which returns ExtendedBuilder so chained calls
 * keep the subtype. A few of those methods also write into the owning ExpandedNotification. The
 * builder's constructor links owner and builder both ways, so a builder must be constructed with
 * its owner before its setters can record anything. Timestamp, number, visibility, cancelability,
 * the built Notification and the content view have no setters in this class and stay at Java
 * defaults (0, false, null) unless assigned.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class ExpandedNotification {
	/**
	 * Written by setIconId2, which both setSmallIcon overloads reach; the builder's own small icon
	 * is not changed by that path.
	 */
	private int iconId;
	/**
	 * Set only on the owner; setUsesChronometer2 does not pass the flag on to the base builder.
	 */
	private boolean usesChronometer;
	private boolean visible;
	private boolean cancelable;
	/**
	 * Assigned by the ExtendedBuilder constructor; a later builder created for the same owner
	 * replaces it.
	 */
	private ExtendedBuilder builder;
	/**
	 * setWhen2 passes its value to the base builder only, so this field is not updated by it.
	 */
	private long timestamp;
	/**
	 * setNumber2 passes its value to the base builder only, so this field is not updated by it.
	 */
	private int number;
	private CharSequence title;
	private CharSequence text;
	private Notification notification;

	private View contentView;

	protected void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getIconId() {
		return iconId;
	}

	protected void setTitle(CharSequence title) {
		this.title = title;
	}

	protected void setText(CharSequence text) {
		this.text = text;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Notification getNotification() {
		return notification;
	}

	public View getContentView() {
		return contentView;
	}

	public int getNumber() {
		return number;
	}

	protected void setUsesChronometer(boolean usesChronometer) {
		this.usesChronometer = usesChronometer;
	}

	/**
	 * Null until an ExtendedBuilder has been constructed with this object as owner.
	 */
	protected ExtendedBuilder getBuilder() {
		return builder;
	}

	public boolean isVisible() {
		return visible;
	}

	protected boolean isCancelable() {
		return cancelable;
	}

	/**
	 * Each overridden setter returns the result of its 2 counterpart, so callers using the base
	 * type still reach the recording logic.
	 */
	public static class ExtendedBuilder extends NotificationCompat.Builder {
		/**
		 * Holds every action added through either addAction overload, in call order, with
		 * duplicates kept.
		 */
		private List<android.support.v4.app.NotificationCompat.Action> actions = new ArrayList<android.support.v4.app.NotificationCompat.Action>();
		private ExpandedNotification owner;

		// The standard builder setters are routed through the methods below.
		@Override
		public NotificationCompat.Builder addAction(int iconId, CharSequence title, PendingIntent pi) {
			return addAction2(iconId, title, pi);
		}

		@Override
		public NotificationCompat.Builder addAction(NotificationCompat.Action action) {
			return addAction2(action);
		}

		@Override
		public NotificationCompat.Builder addExtras(Bundle extras) {
			return addExtras2(extras);
		}

		@Override
		public NotificationCompat.Builder addPerson(String uri) {
			return addPerson2(uri);
		}

		@Override
		public NotificationCompat.Builder setAutoCancel(boolean b) {
			return setAutoCancel2(b);
		}

		@Override
		public NotificationCompat.Builder setCategory(String category) {
			return setCategory2(category);
		}

		@Override
		public NotificationCompat.Builder setColor(int color) {
			return setColor2(color);
		}

		@Override
		public NotificationCompat.Builder setContent(RemoteViews views) {
			return setContent2(views);
		}

		@Override
		public NotificationCompat.Builder setContentInfo(CharSequence info) {
			return setContentInfo2(info);
		}

		@Override
		public NotificationCompat.Builder setContentIntent(PendingIntent intent) {
			return setContentIntent2(intent);
		}

		@Override
		public NotificationCompat.Builder setContentText(CharSequence text) {
			return setContentText2(text);
		}

		@Override
		public NotificationCompat.Builder setContentTitle(CharSequence title) {
			return setContentTitle2(title);
		}

		@Override
		public NotificationCompat.Builder setDefaults(int defaults) {
			return setDefaults2(defaults);
		}

		@Override
		public NotificationCompat.Builder setDeleteIntent(PendingIntent intent) {
			return setDeleteIntent2(intent);
		}

		@Override
		public NotificationCompat.Builder setExtras(Bundle extras) {
			return setExtras2(extras);
		}

		@Override
		public NotificationCompat.Builder setFullScreenIntent(PendingIntent pi, boolean highPriority) {
			return setFullScreenIntent2(pi, highPriority);
		}

		@Override
		public NotificationCompat.Builder setGroup(String groupKey) {
			return setGroup2(groupKey);
		}

		@Override
		public NotificationCompat.Builder setGroupSummary(boolean isGroupSummary) {
			return setGroupSummary2(isGroupSummary);
		}

		@Override
		public NotificationCompat.Builder setLargeIcon(Bitmap icon) {
			return setLargeIcon2(icon);
		}

		@Override
		public NotificationCompat.Builder setLights(int argb, int onMs, int offMs) {
			return setLights2(argb, onMs, offMs);
		}

		@Override
		public NotificationCompat.Builder setLocalOnly(boolean localOnly) {
			return setLocalOnly2(localOnly);
		}

		@Override
		public NotificationCompat.Builder setNumber(int number) {
			return setNumber2(number);
		}

		@Override
		public NotificationCompat.Builder setOngoing(boolean ongoing) {
			return setOngoing2(ongoing);
		}

		@Override
		public NotificationCompat.Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
			return setOnlyAlertOnce2(onlyAlertOnce);
		}

		@Override
		public NotificationCompat.Builder setPriority(int pri) {
			return setPriority2(pri);
		}

		@Override
		public NotificationCompat.Builder setProgress(int max, int progress, boolean indeterminate) {
			return setProgress2(max, progress, indeterminate);
		}

		@Override
		public NotificationCompat.Builder setPublicVersion(Notification n) {
			return setPublicVersion2(n);
		}

		@Override
		public NotificationCompat.Builder setShowWhen(boolean show) {
			return setShowWhen2(show);
		}

		@Override
		public NotificationCompat.Builder setSmallIcon(int iconId) {
			// Reaches setIconId2, which only records the id on the owner; the base builder's small
			// icon is set only through withSmallIcon.
			return setIconId2(iconId);
		}

		@Override
		public NotificationCompat.Builder setSmallIcon(int iconId, int level) {
			// Routed through setSmallIcon2, which ignores level and records only the icon id.
			return setSmallIcon2(iconId, level);
		}

		@Override
		public NotificationCompat.Builder setSortKey(String sortKey) {
			return setSortKey2(sortKey);
		}

		@Override
		public NotificationCompat.Builder setSound(Uri sound) {
			return setSound2(sound);
		}

		@Override
		public NotificationCompat.Builder setSound(Uri sound, int streamType) {
			return setSound2(sound, streamType);
		}

		@Override
		public NotificationCompat.Builder setStyle(NotificationCompat.Style style) {
			return setStyle2(style);
		}

		@Override
		public NotificationCompat.Builder setSubText(CharSequence text) {
			return setSubText2(text);
		}

		@Override
		public NotificationCompat.Builder setTicker(CharSequence tickerText) {
			return setTicker2(tickerText);
		}

		@Override
		public NotificationCompat.Builder setTicker(CharSequence tickerText, RemoteViews views) {
			return setTicker2(tickerText, views);
		}

		@Override
		public NotificationCompat.Builder setUsesChronometer(boolean b) {
			// Only the owner records this flag; the base builder is not called.
			return setUsesChronometer2(b);
		}

		@Override
		public NotificationCompat.Builder setVibrate(long[] pattern) {
			return setVibrate2(pattern);
		}

		@Override
		public NotificationCompat.Builder setVisibility(int visibility) {
			return setVisibility2(visibility);
		}

		@Override
		public NotificationCompat.Builder setWhen(long when) {
			return setWhen2(when);
		}

		/**
		 * Being protected, this constructor can only be used by subclasses and classes in this
		 * package. The given notification becomes the owner that records the values.
		 */
		protected ExtendedBuilder(ExpandedNotification owner) {
			// No Context is given to the base builder.
			super(null);
			this.owner = owner;
			// Registers this builder on the owner so getBuilder can return it.
			owner.builder = this;
		}

		public ExtendedBuilder setUsesChronometer2(boolean b) {
			owner.setUsesChronometer(b);
			return this;
		}

		public ExtendedBuilder setContentTitle2(CharSequence title) {
			// The owner is updated before the base builder, so both hold the same title after the
			// call.
			owner.setTitle(title);
			super.setContentTitle(title);
			return this;
		}

		public ExtendedBuilder setContentText2(CharSequence text) {
			owner.setText(text);
			super.setContentText(text);
			return this;
		}

		// Only records the icon id; the builder's small icon is set through withSmallIcon.
		public ExtendedBuilder setIconId2(int iconId) {
			owner.setIconId(iconId);
			return this;
		}

		/**
		 * Calls the base setter directly; going through setSmallIcon would dispatch to the
		 * override and only record the id.
		 */
		protected ExtendedBuilder withSmallIcon(int iconId) {
			super.setSmallIcon(iconId);
			return this;
		}

		public ExtendedBuilder addAction2(int iconId, CharSequence title,
				PendingIntent pi) {
			// The list keeps its own Action built from the same three values that are passed to
			// the base builder.
			android.support.v4.app.NotificationCompat.Action action = new android.support.v4.app.NotificationCompat.Action(
					iconId, title, pi);
			actions.add(action);
			// Uses super because a plain addAction call would dispatch to the override above, come
			// back into this method and recurse without end.
			super.addAction(iconId, title, pi);
			return this;
		}

		public ExtendedBuilder setSmallIcon2(int iconId, int level) {
			// The level argument is dropped; only the icon id reaches the owner.
			setIconId2(iconId);
			return this;
		}

		public ExtendedBuilder setAutoCancel2(boolean b) {
			// Like the other pass-through methods, this calls the base setter through super;
			// calling the unqualified setter would reach the override, which calls back into this
			// method.
			super.setAutoCancel(b);
			return this;
		}

		public ExtendedBuilder setColor2(int color) {
			super.setColor(color);
			return this;
		}

		public ExtendedBuilder setDefaults2(int defaults) {
			super.setDefaults(defaults);
			return this;
		}

		public ExtendedBuilder setFullScreenIntent2(PendingIntent pi,
				boolean highPriority) {
			super.setFullScreenIntent(pi, highPriority);
			return this;
		}

		public ExtendedBuilder setOngoing2(boolean ongoing) {
			super.setOngoing(ongoing);
			return this;
		}

		public ExtendedBuilder setVibrate2(long[] pattern) {
			super.setVibrate(pattern);
			return this;
		}

		public ExtendedBuilder setLargeIcon2(Bitmap icon) {
			super.setLargeIcon(icon);
			return this;
		}

		public ExtendedBuilder setLights2(int argb, int onMs, int offMs) {
			super.setLights(argb, onMs, offMs);
			return this;
		}

		public ExtendedBuilder setWhen2(long when) {
			super.setWhen(when);
			return this;
		}

		public ExtendedBuilder setShowWhen2(boolean show) {
			super.setShowWhen(show);
			return this;
		}

		public ExtendedBuilder setSubText2(CharSequence text) {
			super.setSubText(text);
			return this;
		}

		public ExtendedBuilder setNumber2(int number) {
			// The owner's number field is not changed here, so getNumber keeps its earlier value.
			super.setNumber(number);
			return this;
		}

		public ExtendedBuilder setContentInfo2(CharSequence info) {
			super.setContentInfo(info);
			return this;
		}

		public ExtendedBuilder setProgress2(int max, int progress,
				boolean indeterminate) {
			super.setProgress(max, progress, indeterminate);
			return this;
		}

		public ExtendedBuilder setContent2(RemoteViews views) {
			super.setContent(views);
			return this;
		}

		public ExtendedBuilder setContentIntent2(PendingIntent intent) {
			super.setContentIntent(intent);
			return this;
		}

		public ExtendedBuilder setDeleteIntent2(PendingIntent intent) {
			super.setDeleteIntent(intent);
			return this;
		}

		public ExtendedBuilder setTicker2(CharSequence tickerText) {
			super.setTicker(tickerText);
			return this;
		}

		public ExtendedBuilder setTicker2(CharSequence tickerText,
				RemoteViews views) {
			super.setTicker(tickerText, views);
			return this;
		}

		public ExtendedBuilder setSound2(Uri sound) {
			super.setSound(sound);
			return this;
		}

		public ExtendedBuilder setSound2(Uri sound, int streamType) {
			super.setSound(sound, streamType);
			return this;
		}

		public ExtendedBuilder setOnlyAlertOnce2(boolean onlyAlertOnce) {
			super.setOnlyAlertOnce(onlyAlertOnce);
			return this;
		}

		public ExtendedBuilder setLocalOnly2(boolean localOnly) {
			super.setLocalOnly(localOnly);
			return this;
		}

		public ExtendedBuilder setCategory2(String category) {
			super.setCategory(category);
			return this;
		}

		public ExtendedBuilder setPriority2(int pri) {
			super.setPriority(pri);
			return this;
		}

		public ExtendedBuilder addPerson2(String uri) {
			super.addPerson(uri);
			return this;
		}

		public ExtendedBuilder setGroup2(String groupKey) {
			super.setGroup(groupKey);
			return this;
		}

		public ExtendedBuilder setGroupSummary2(boolean isGroupSummary) {
			super.setGroupSummary(isGroupSummary);
			return this;
		}

		public ExtendedBuilder setSortKey2(String sortKey) {
			super.setSortKey(sortKey);
			return this;
		}

		public ExtendedBuilder addExtras2(Bundle extras) {
			super.addExtras(extras);
			return this;
		}

		public ExtendedBuilder setExtras2(Bundle extras) {
			super.setExtras(extras);
			return this;
		}

		public ExtendedBuilder addAction2(android.support.v4.app.NotificationCompat.Action action) {
			// The same Action instance goes both into the list and to the base builder.
			actions.add(action);
			super.addAction(action);
			return this;
		}

		public ExtendedBuilder setStyle2(NotificationCompat.Style style) {
			super.setStyle(style);
			return this;
		}

		public ExtendedBuilder setVisibility2(int visibility) {
			super.setVisibility(visibility);
			return this;
		}

		public ExtendedBuilder setPublicVersion2(Notification n) {
			super.setPublicVersion(n);
			return this;
		}

	}
}

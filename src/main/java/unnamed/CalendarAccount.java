/*
 * Holds one row of Android's calendar provider Calendars table in public fields, which fromCursor
 * fills from the cursor's current row.
 */
package unnamed;

import android.database.Cursor;
import android.provider.CalendarContract;

/**
 * Define the calendar account information
 */


public class CalendarAccount {

	/**
	 * The -1 id and the empty strings mark an account whose fields have not yet been read from a
	 * cursor.
	 */
	public long id = -1;
	public String accountName = "";
	public String accountType = "";
	public String displayName = "";
	public String ownerAccount = "";
	public String name = "";

	public int accessLevel = 0;

	public int maxReminders = 0;

	/**
	 * Reads only the row the cursor is positioned on, and the cursor must include every Calendars
	 * column read here, because getColumnIndex returns -1 for a column it lacks.
	 */
	public void fromCursor(Cursor c) {
		id = c.getLong(c.getColumnIndex(CalendarContract.Calendars._ID));
		accountName = c.getString(c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
		accountType = c.getString(c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
		name = c.getString(c.getColumnIndex(CalendarContract.Calendars.NAME));
		displayName = c.getString(c.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
		ownerAccount = c.getString(c.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));
		accessLevel = c.getInt(c.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL));
		maxReminders = c.getInt(c.getColumnIndex(CalendarContract.Calendars.MAX_REMINDERS));
	}

}

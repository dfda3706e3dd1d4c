/*
 * Creates and versions the local SQLite database "cm.db", which holds four kinds of alarm records.
 * Android's helper calls onCreate once, when the file has no schema yet, and that builds every
 * table. It calls onUpgrade when the stored version is below the version given to the constructor,
 * and that hands off to upgrade and its list of UpgradeStep objects.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {

	// Tag
	private static final String TAG = "\u1004";

	/**
	 * Records the oldVersion passed to the most recent upgrade call, and stays 1 until the first
	 * such call.
	 */
	private int currentVersion = 1;

	/**
	 * Holds the result of the most recent UpgradeStep applied; it starts true, so it still reads
	 * true when no step has run.
	 */
	private boolean upgraded = true;


	public AlarmDatabaseHelper(Context context) {
		// Schema version 1 is passed here, and upgrade rejects any newVersion above 1, so this
		// number and that check must change together.
		super(context, "cm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgrade(db, oldVersion, newVersion);
	}


	private void createTables(SQLiteDatabase db) {
		// ringtone_length_mode and remind_mode default to -1 in all four tables; only event also
		// stores snoozeTimes, which defaults to 3.
		String sql = "CREATE TABLE event (_id INTEGER PRIMARY KEY,hour INTEGER NOT NULL, minutes INTEGER NOT NULL, enabled INTEGER NOT NULL, vibrate INTEGER NOT NULL, label TEXT NOT NULL, ringtone TEXT, alarm_type INTEGER, snooze_state INTEGER, repeate_bit INTEGER, ringtone_length_mode INTEGER DEFAULT -1, remind_mode INTEGER DEFAULT -1, snoozeTimes INTEGER DEFAULT 3 );";

		db.execSQL(sql);
		
		sql = "CREATE TABLE calendar (_id INTEGER PRIMARY KEY,year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, hour INTEGER NOT NULL, minutes INTEGER NOT NULL, enabled INTEGER NOT NULL, vibrate INTEGER NOT NULL, label TEXT NOT NULL, ringtone TEXT, snooze_state INTEGER, alarm_type INTEGER, aheadReminderMode INTEGER, alarm_describe TEXT, repeate_bit INTEGER, ringtone_length_mode INTEGER DEFAULT -1, remind_mode INTEGER DEFAULT -1 );";

			db.execSQL(sql);
			
			sql = "CREATE TABLE healthy (_id INTEGER PRIMARY KEY,hour INTEGER NOT NULL, minutes INTEGER NOT NULL, enabled INTEGER NOT NULL, vibrate INTEGER NOT NULL, label TEXT NOT NULL, ringtone TEXT, snooze_state INTEGER, alarm_type INTEGER, repeate_bit INTEGER, alarm_describe TEXT, ringtone_length_mode INTEGER DEFAULT -1, remind_mode INTEGER DEFAULT -1 );";
			db.execSQL(sql);
			
			// Unlike the other three tables, events has no enabled column; it stores a required
			// alarm_state and an alarm_id instead.
			sql = "CREATE TABLE events (_id INTEGER PRIMARY KEY,year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, hour INTEGER NOT NULL, minutes INTEGER NOT NULL, vibrate INTEGER NOT NULL, label TEXT NOT NULL, ringtone TEXT, alarm_state INTEGER NOT NULL, alarm_type INTEGER, repeate_bit INTEGER, alarm_id INTEGER, ringtone_length_mode INTEGER DEFAULT -1, remind_mode INTEGER DEFAULT -1);";
			db.execSQL(sql);

	}

	private void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		currentVersion = oldVersion;
		// Only old and new versions between 1 and 1 get past this check, so with oldVersion 1 and
		// newVersion 1 the loop below runs zero times.
		if (oldVersion < 1 || oldVersion > newVersion ||
				newVersion > 1) {
			return;
		}

		List<UpgradeStep> steps = new ArrayList<UpgradeStep>();

		// Steps run in list order starting at index oldVersion-1, and each result overwrites
		// upgraded, so only the last step's outcome is kept.
		for (int i = oldVersion-1; i < newVersion-1; i++) {
			upgraded = steps.get(i).apply(db);
		}
		steps.clear();
	}

	/**
	 * Each subclass applies one schema change to db and reports whether it succeeded.
	 */
	abstract class UpgradeStep {
		abstract boolean apply(SQLiteDatabase db);
	}



}

/*
 * Turns an EventRecurrence into a localized summary string built from Android string and plural
 * resources. describe picks a phrase by the frequency code and can append an end phrase taken from
 * the until date and the count. Weekday names go through a flag-to-index mapping, and the ordinal
 * weekday names for monthly rules are loaded lazily into static arrays that later calls reuse.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.utils.EventRecurrence;

public class RecurrenceSummary {

  /**
   * Builds a human-readable summary of the recurrence rule.
   */
  public static String describe(Context context, Resources res, EventRecurrence recur, boolean includeEnd) {
    // Stays empty when includeEnd is false, so every branch can append it unconditionally.
    String endPhrase = "";

    if (includeEnd) {
      StringBuilder sb = new StringBuilder();
      if (recur.until != null) {
        // An until value that cannot be parsed throws TimeFormatException and only drops the date
        // phrase; the count phrase can still follow.
        try {
          Time untilTime = new Time();
          untilTime.parse(recur.until);
          sb.append(res.getString(R.string.endByDate,
            DateUtils.formatDateTime(context, untilTime.toMillis(false),
                                     DateUtils.FORMAT_NUMERIC_DATE)));
        } catch (TimeFormatException tfe) {
          // bad until string, disregard
        }
      }
      // When both until and count are set, both phrases are appended; a count of zero or less adds
      // nothing.
      if (recur.count > 0) {
        sb.append(res.getQuantityString(R.plurals.endByCount, recur.count,
                                        recur.count));
      }

      endPhrase = sb.toString();
    }

    // [interval] "daily" [endPhrase]
    // "every weekday" [endPhrase]
    // [interval] "weekly" [dayOfWeek] [endPhrase]
    // "monthly" [weekOfMonth] [endPhrase]
    // "yearly" [endPhrase]
    int interval = (recur.interval > 1) ? recur.interval : 1;

    // Codes 4 to 7 select a phrase and any other code returns null; interval was raised to at
    // least 1 above, so the plural lookups never get zero or a negative number.
    switch (recur.freq) {
      case 4: // daily
        return res.getQuantityString(R.plurals.daily, interval,
                                     interval) + endPhrase;
      case 5: // weekly
        if (recur.repeatsOnEveryWeekDay()) {
          return res.getString(R.string.every_weekday) + endPhrase;
        }

        int day;
        // A single day is spelled out in full, while several days use the medium form to keep the
        // list short.
        if (1 == recur.bydayCount) {
          day = DateUtils.LENGTH_LONG;   // full day name
        } else {
          day = DateUtils.LENGTH_MEDIUM;   // short day name: "Mon", "Tue", ...
        }

        String dayStr = null;
        if (recur.bydayCount > 0) {
          StringBuilder sb = new StringBuilder();
          // All days except the last are followed by a comma, and the last is added alone, so
          // there is no trailing separator; for example Mon, Wed, Fri.
          final int lastIndex = recur.bydayCount - 1;
          for (int i = 0; i < lastIndex; i++) {
            sb.append(getDayOfWeekName(recur.byday[i], day));
            sb.append(", ");
          }
          sb.append(getDayOfWeekName(recur.byday[lastIndex], day));
          dayStr = sb.toString();
        } else {
          // Without a byday list, the start date's weekday is used; if there is no start date
          // either, no summary is built.
          if (recur.startDate == null) {
            return null;
          }

          dayStr = getDayOfWeekName(EventRecurrence.timeDayToDayFlag(recur.startDate.weekDay), DateUtils.LENGTH_LONG);
        }
        return res.getQuantityString(R.plurals.weekly, interval,
                                     interval, dayStr) + endPhrase;
      case 6: { // monthly
        // This path reads startDate without a null check, so a monthly rule with one byday needs a
        // start date.
        if (recur.bydayCount == 1) {
          // Month by day-of-week (e.g. "the second Tuesday of the month").
          int dow = recur.startDate.weekDay;

          loadNthWeekdayNames(res, dow);

          // Zero-based week of the month: day 9 gives (9-1)/7 = 1, the second occurrence, and days
          // 29 to 31 give 4.
          int dowOrdinal = (recur.startDate.monthDay - 1) / 7;
          return res.getString(R.string.monthly) +
            " (" + nthWeekdayNames[dow][dowOrdinal] + ")" + endPhrase;
        } else {
          return res.getString(R.string.monthly) + endPhrase;
        }
      }
      case 7: // yearly
        return res.getString(R.string.yearly_plain) + endPhrase;
      default:
        return null;
    }
  }


  private static int[] nthWeekdayResIds;
  private static String[][] nthWeekdayNames;

  /**
   * Fills the resource id table once, indexed 0 for Sunday through 6 for Saturday to match
   * Time.weekDay, then loads only the requested weekday's array.
   */
  private static void loadNthWeekdayNames(Resources res, int dow) {
    if (nthWeekdayResIds == null) {
      nthWeekdayResIds = new int[7];
      nthWeekdayResIds[0] = R.array.repeat_by_nth_sun;
      nthWeekdayResIds[1] = R.array.repeat_by_nth_mon;
      nthWeekdayResIds[2] = R.array.repeat_by_nth_tues;
      nthWeekdayResIds[3] = R.array.repeat_by_nth_wed;
      nthWeekdayResIds[4] = R.array.repeat_by_nth_thurs;
      nthWeekdayResIds[5] = R.array.repeat_by_nth_fri;
      nthWeekdayResIds[6] = R.array.repeat_by_nth_sat;
    }
    if (nthWeekdayNames == null) {
      nthWeekdayNames = new String[7][];
    }
    // Each weekday's strings are read from resources at most once and then cached in the static
    // array.
    if (nthWeekdayNames[dow] == null) {
      nthWeekdayNames[dow] = res.getStringArray(nthWeekdayResIds[dow]);
    }
  }

  /**
   * Returns the localized name of the day given as a recurrence day flag.
   */
  private static String getDayOfWeekName(int day, int dayStyle) {
    // The flag is converted to the 1 to 7 index that getDayOfWeekString expects, with Sunday as 1.
    return DateUtils.getDayOfWeekString(dayFlagToIndex(day), dayStyle);
  }

  // Maps a recurrence day flag to a day index from 1 (Sunday) to 7 (Saturday).
  private static int dayFlagToIndex(int day) {
    // Only a single day flag maps to an index; a combined mask or an unknown value throws
    // IllegalArgumentException.
    switch (day) {
    case 65536:
      return 1;
    case 131072:
      return 2;
    case 262144:
      return 3;
    case 524288:
      return 4;
    case 1048576:
      return 5;
    case 2097152:
      return 6;
    case 4194304:
      return 7;
    default:
      throw new IllegalArgumentException("bad day argument: " + day);
    }
  }
}

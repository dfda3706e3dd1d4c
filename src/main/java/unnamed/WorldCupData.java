/*
 * Turns a fixed table of kick-off times and team-name string resource ids into WorldCupMatch
 * objects. The constructor reads MATCHES row by row, parses each time string with one UTC
 * formatter and appends a match to the public items list, so items keeps the table's order. A
 * malformed time string stops construction with an IllegalStateException instead of being skipped.
 * The strings are read as UTC instants, so WorldCupMatch.getDateKey can later place the same row
 * on different local days depending on the device's zone.
 */
package unnamed;

import com.elmevik.alarmclock.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The 64 matches of the 2018 FIFA World Cup in kick-off order.
 */
public class WorldCupData {
    // Kick-off in UTC, home team, away team.
    private static final Object[][] MATCHES = {
            {"2018-06-14 15:00", R.string.wc_russia, R.string.wc_saudi_arabia},
            {"2018-06-15 12:00", R.string.wc_egypt, R.string.wc_uruguay},
            {"2018-06-15 15:00", R.string.wc_morocco, R.string.wc_iran},
            {"2018-06-15 18:00", R.string.wc_portugal, R.string.wc_spain},
            {"2018-06-16 10:00", R.string.wc_france, R.string.wc_australia},
            {"2018-06-16 13:00", R.string.wc_argentina, R.string.wc_iceland},
            {"2018-06-16 16:00", R.string.wc_peru, R.string.wc_denmark},
            {"2018-06-16 19:00", R.string.wc_croatia, R.string.wc_nigeria},
            {"2018-06-17 12:00", R.string.wc_costa_rica, R.string.wc_serbia},
            {"2018-06-17 15:00", R.string.wc_germany, R.string.wc_mexico},
            {"2018-06-17 18:00", R.string.wc_brazil, R.string.wc_switzerland},
            {"2018-06-18 12:00", R.string.wc_sweden, R.string.wc_south_korea},
            {"2018-06-18 15:00", R.string.wc_belgium, R.string.wc_panama},
            {"2018-06-18 18:00", R.string.wc_tunisia, R.string.wc_england},
            {"2018-06-19 12:00", R.string.wc_colombia, R.string.wc_japan},
            {"2018-06-19 15:00", R.string.wc_poland, R.string.wc_senegal},
            {"2018-06-19 18:00", R.string.wc_russia, R.string.wc_egypt},
            {"2018-06-20 12:00", R.string.wc_portugal, R.string.wc_morocco},
            {"2018-06-20 15:00", R.string.wc_uruguay, R.string.wc_saudi_arabia},
            {"2018-06-20 18:00", R.string.wc_iran, R.string.wc_spain},
            {"2018-06-21 12:00", R.string.wc_denmark, R.string.wc_australia},
            {"2018-06-21 15:00", R.string.wc_france, R.string.wc_peru},
            {"2018-06-21 18:00", R.string.wc_argentina, R.string.wc_croatia},
            {"2018-06-22 12:00", R.string.wc_brazil, R.string.wc_costa_rica},
            {"2018-06-22 15:00", R.string.wc_nigeria, R.string.wc_iceland},
            {"2018-06-22 18:00", R.string.wc_serbia, R.string.wc_switzerland},
            {"2018-06-23 12:00", R.string.wc_belgium, R.string.wc_tunisia},
            {"2018-06-23 15:00", R.string.wc_south_korea, R.string.wc_mexico},
            {"2018-06-23 18:00", R.string.wc_germany, R.string.wc_sweden},
            {"2018-06-24 12:00", R.string.wc_england, R.string.wc_panama},
            {"2018-06-24 15:00", R.string.wc_japan, R.string.wc_senegal},
            {"2018-06-24 18:00", R.string.wc_poland, R.string.wc_colombia},
            {"2018-06-25 14:00", R.string.wc_uruguay, R.string.wc_russia},
            {"2018-06-25 14:00", R.string.wc_saudi_arabia, R.string.wc_egypt},
            {"2018-06-25 18:00", R.string.wc_spain, R.string.wc_morocco},
            {"2018-06-25 18:00", R.string.wc_iran, R.string.wc_portugal},
            {"2018-06-26 14:00", R.string.wc_denmark, R.string.wc_france},
            {"2018-06-26 14:00", R.string.wc_australia, R.string.wc_peru},
            {"2018-06-26 18:00", R.string.wc_nigeria, R.string.wc_argentina},
            {"2018-06-26 18:00", R.string.wc_iceland, R.string.wc_croatia},
            {"2018-06-27 14:00", R.string.wc_south_korea, R.string.wc_germany},
            {"2018-06-27 14:00", R.string.wc_mexico, R.string.wc_sweden},
            {"2018-06-27 18:00", R.string.wc_serbia, R.string.wc_brazil},
            {"2018-06-27 18:00", R.string.wc_switzerland, R.string.wc_costa_rica},
            {"2018-06-28 14:00", R.string.wc_japan, R.string.wc_poland},
            {"2018-06-28 14:00", R.string.wc_senegal, R.string.wc_colombia},
            {"2018-06-28 18:00", R.string.wc_panama, R.string.wc_tunisia},
            {"2018-06-28 18:00", R.string.wc_england, R.string.wc_belgium},
            {"2018-06-30 14:00", R.string.wc_france, R.string.wc_argentina},
            {"2018-06-30 18:00", R.string.wc_uruguay, R.string.wc_portugal},
            {"2018-07-01 14:00", R.string.wc_spain, R.string.wc_russia},
            {"2018-07-01 18:00", R.string.wc_croatia, R.string.wc_denmark},
            {"2018-07-02 14:00", R.string.wc_brazil, R.string.wc_mexico},
            {"2018-07-02 18:00", R.string.wc_belgium, R.string.wc_japan},
            {"2018-07-03 14:00", R.string.wc_sweden, R.string.wc_switzerland},
            {"2018-07-03 18:00", R.string.wc_colombia, R.string.wc_england},
            {"2018-07-06 14:00", R.string.wc_uruguay, R.string.wc_france},
            {"2018-07-06 18:00", R.string.wc_brazil, R.string.wc_belgium},
            {"2018-07-07 14:00", R.string.wc_sweden, R.string.wc_england},
            {"2018-07-07 18:00", R.string.wc_russia, R.string.wc_croatia},
            {"2018-07-10 18:00", R.string.wc_france, R.string.wc_belgium},
            {"2018-07-11 18:00", R.string.wc_croatia, R.string.wc_england},
            {"2018-07-14 14:00", R.string.wc_belgium, R.string.wc_england},
            {"2018-07-15 15:00", R.string.wc_france, R.string.wc_croatia},
    };

    /**
     * Filled only by the constructor, one entry per MATCHES row in the same order. Every new
     * WorldCupData parses the table again into a list of its own. The list is public and mutable,
     * so callers can still change it.
     */
    public ArrayList<WorldCupMatch> items = new ArrayList<WorldCupMatch>();

    /**
     * Does all parsing up front: a built instance holds a match for every row, because any failure
     * throws before the constructor returns.
     */
    public WorldCupData() {
        // The pattern matches the table's strings exactly, with minutes and no seconds. Locale.US
        // keeps the numeric fields independent of the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Without this line the formatter would use the device's default zone. In a zone three
        // hours ahead of UTC, "15:00" would be read as 12:00 UTC, and every kick-off would shift
        // by that offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Iterates in array order, which is what gives items its order. Rows that share one
        // kick-off time keep their table order.
        for (Object[] match : MATCHES) {
            try {
                // Each row must hold a String at index 0 and two Integer resource ids at 1 and 2.
                // The casts throw ClassCastException for any other shape, and the Integers are
                // unboxed into the int parameters of WorldCupMatch.
                items.add(new WorldCupMatch(format.parse((String) match[0]), (Integer) match[1], (Integer) match[2]));
            } catch (ParseException e) {
                // Wraps the checked ParseException so the constructor needs no throws clause. One
                // bad row aborts the whole object rather than leaving a shorter list.
                throw new IllegalStateException(e);
            }
        }
    }
}

package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * One match: kick-off time and the two teams' name strings.
 */
public class WorldCupMatch {
    private final Date matchTime;
    private final int homeNameRes;
    private final int awayNameRes;

    public WorldCupMatch(Date matchTime, int homeNameRes, int awayNameRes) {
        this.matchTime = matchTime;
        this.homeNameRes = homeNameRes;
        this.awayNameRes = awayNameRes;
    }

    /**
     * "2018-06-14" gives 20180614.
     */
    public static int dateToKey(String date) {
        String[] parts = date.split("-");
        return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
    }

    /**
     * The kick-off day in the device time zone, in the form of dateToKey.
     */
    public int getDateKey() {
        Calendar c = Calendar.getInstance();
        c.setTime(matchTime);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    public Date getMatchTime() {
        return matchTime;
    }

    public int getHomeNameRes() {
        return homeNameRes;
    }

    public int getAwayNameRes() {
        return awayNameRes;
    }
}

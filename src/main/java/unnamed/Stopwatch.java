/*
 * A mutable time value that keeps both a running millisecond total and hours, minutes, seconds and
 * milliseconds fields. addTime carries overflow upward through the fields, and elapsedSince
 * rebuilds those fields from a difference of totals. Copies are made with Object.clone, which is
 * enough because every field is primitive.
 */
package unnamed;

/**
 * Class to represent a time
 */
public class Stopwatch implements Cloneable{

    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;
    public int milliseconds = 0;
    public long totalMillis = 0;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void addTime(long time) {
        totalMillis += time;
        // milliseconds takes the whole amount and the loop carries it upward; from zero,
        // addTime(61500) ends at 1 min 1 s 500 ms. hours wraps at 24 while totalMillis keeps
        // growing.
        milliseconds += time;

        while(milliseconds >= 1000) {
            milliseconds -= 1000;
            seconds++;

            if(seconds >= 60) {
                seconds -= 60;
                minutes++;

                if(minutes >= 60) {
                    minutes -= 60;
                    hours++;

                    if(hours >= 24) {
                        hours -= 24;
                    }
                }
            }
        }
    }

    public Stopwatch copy() {
        Stopwatch output = null;

        try {
            // Stopwatch implements Cloneable, so the catch path, which returns null, is not taken.
            output = (Stopwatch) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * @param compareTime the time you want to subtract from the current time
     * @return the time difference in a Stopwatch
     */
    public Stopwatch elapsedSince(Stopwatch compareTime) {
        Stopwatch output = new Stopwatch();

        // Fields are derived from the total difference; 3725400 ms gives 1 h 2 min 5 s 400 ms. A
        // negative difference yields negative fields.
        output.totalMillis = totalMillis - compareTime.totalMillis;
        output.milliseconds = (int) (output.totalMillis % 1000);
        output.seconds = (int) (output.totalMillis / 1000 % 60);
        output.minutes = (int) (output.totalMillis / 1000 / 60 % 60);
        output.hours = (int) (output.totalMillis / 1000 / 60 / 60 % 24);

        return output;
    }

    public String getHundredths() {
        // Two-digit hundredths: 457 ms formats as "45".
        return String.format("%02d", milliseconds/10);
    }

    public String getFormattedTime() {
        // Drops the hours part when it is zero, giving "02:05" rather than "00:02:05".
        if(hours == 0)
            return String.format("%02d:%02d", minutes, seconds);
        else
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public void reset() {
        totalMillis = 0;
        milliseconds = 0;
        seconds = 0;
        minutes = 0;
        hours = 0;
    }

}

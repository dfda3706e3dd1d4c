/*
 * Loads review-prompt counters from Prefs when constructed and keeps them in memory; of these,
 * only the enter-app count is updated and written back.
 */
package unnamed;

public class GpReviewTracker {

    String keyReviewsSucceeded = "key_gp_reviews_suc";
    String keyRefusedTimes = "key_gp_refused_times";
    String keyRefusedLast = "key_gp_refused_last";
    String keyEnterAppTimes = "key_gp_enterapp_times";


    private boolean reviewsSucceeded = false;
    private int refusedTimes;
    private long refusedLast;
    private int enterAppTimes;

    private Prefs preferences;

    public GpReviewTracker(Prefs preferences) {

        this.preferences = preferences;

        loadState();
    }


    private void loadState() {

        reviewsSucceeded = preferences.getBoolean(keyReviewsSucceeded, false);
        refusedTimes = preferences.getInt(keyRefusedTimes, 0);
        refusedLast = preferences.getLong(keyRefusedLast, 0L);
        enterAppTimes = preferences.getInt(keyEnterAppTimes, 0);
    }


    public void incrementEnterAppTimes(){
        // The count loaded at construction is raised and then saved, e.g. stored 4 becomes 5 both
        // in memory and in Prefs.
        enterAppTimes++;
        preferences.putInt(keyEnterAppTimes, enterAppTimes);
    }

}

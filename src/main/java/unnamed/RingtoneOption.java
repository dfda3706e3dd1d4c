/*
 * Pairs a ringtone's display title with its URI; the title can be changed later, the URI only set
 * at construction.
 */
package unnamed;

import android.net.Uri;

public class RingtoneOption {

    private String title;
    private Uri uri;

    public RingtoneOption(String mTitle, Uri mUri) {
        this.title = mTitle;
        this.uri = mUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUri() {
        return uri;
    }
}

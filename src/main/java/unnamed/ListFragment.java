package unnamed;

import android.support.v4.app.Fragment;

/**
 * The alarm list page FragmentNavigator keeps a slot for. Nothing creates one, so it has no view
 * of its own.
 */
public class ListFragment extends Fragment {

    /** Reloads the list. */
    public void refresh() {
    }

    /** Closes the list. */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }
}

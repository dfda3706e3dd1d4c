/*
 * Routes one activity's fragment slots (home, editor, list and ringtone picker) and decides which
 * of them is visible. Each fragment is created the first time it is needed and kept in a field;
 * later calls show or hide that same instance. Each public method builds one transaction and
 * commits it with commitAllowingStateLoss. handleIntent turns an intent extra into a home page,
 * and for one target also an open editor. onBackPressed closes the topmost visible layer first.
 * The host must supply an AppCompatActivity as its context, because every transaction casts to it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.editor.RingtoneSelectorView;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import java.util.Calendar;

public class FragmentNavigator {

    /**
     * Supplies the activity context, the root view whose intercept visibility is toggled here, and
     * the reset, shown and hidden callbacks.
     */
    private ContextHost host;

    public FragmentNavigator(ContextHost host){
        this.host = host;
    }

    /**
     * Cached instances stay null until first created; a non-null field means the fragment was
     * already added to its container.
     */
    private HomeFragment homeFragment = null;
    private ListFragment listFragment = null;
    private EditFragment editFragment = null;

    /**
     * Created by the first showRingtone call, even a hide call, and reused afterwards.
     */
    public RingtoneSelectorView.RingtoneSelectorFragment ringtoneFragment = null;

    /**
     * Handle intent every time when activity return with intent again
     */

    public String handleIntent(Intent intent, boolean isReopen) {
        // Only targets 2 and 4 return a tag other than "default".
        String tag = "default";
        // A missing extra gives -1, which falls to the default branch.
        final int target = intent.getIntExtra("index_target_tab",-1);

        switch (target) {
            case 2:
                tag = "addalarm";
                host.onReset();
                // Creates home under the editor only when it does not exist yet; an existing home
                // keeps its current page.
                if (homeFragment == null) {
                    showHome(null, -1);
                }
                // Opens the editor on a freshly created alarm in the ALARM group, with request
                // code 12 and an empty message.
                showEditor(true, AlarmQuery.createAlarm(host.getActivityContext(),
                        AlarmGroups.ALARM), 12, "");

                break;
            case 1:
                // When the activity is reopened, target 1 keeps the current screen, as the default
                // branch does; only a fresh start resets and shows page 0.
                if (!isReopen) {
                    host.onReset();
                    showHome(null, 0);
                }

                break;
            case 3:
                host.onReset();
                // Targets 3 and 5 both lead to home page 2.
                showHome(null, 2);

                break;
            case 6:
                host.onReset();
                showHome(null, 3);

                break;
            case 4:
                tag = "calendar";
                host.onReset();
                showHome(null, 1);

                break;
            case 5:
                host.onReset();
                showHome(null, 2);

                break;
            case 8:
                host.onReset();
                // Target 8 resets even on reopen, unlike the default branch, which skips the reset
                // when the activity is reopened.
                showHome(null, -1);

                break;
            default:
                if (!isReopen) {
                    host.onReset();
                    showHome(null, -1);
                    tag = "default";
                }
        }
        return tag;
    }

    /**
     * Start show calendar when we get calendar
     *
     * @param calendar
     */

    public void setCalendar(Calendar calendar) {
        // If home has not been created yet, the calendar is dropped and not stored for later.
        if (homeFragment != null) {
            homeFragment.setCalendar(calendar, AlarmGroups.ALL.getId());
        }
    }

    /**
     * Create editor to create new alarm and edit old alarm.
     * Editor is in edit fragment
     *
     * @param show
     * @param alarm
     * @param reqCode
     * @param message
     */

    public void showEditor(boolean show, final Alarm alarm, int reqCode, String message) {
        // Every change below goes into this one transaction, which is committed once at the end.
        FragmentTransaction transaction = ((AppCompatActivity) host.getActivityContext())
                .getSupportFragmentManager().beginTransaction();

        if (show) {
            final AlarmEvent activeEvent = alarm.getEvent();
            // The editor is opened only when the alarm has an active event or a default query; in
            // all other cases only the list is hidden and the event is logged.
            if (activeEvent != null || alarm.hasDefaultQuery()) {

                final AlarmQuery activeQuery;
                int selectedPosition = 0;
                // The selected position is the index of the event's query in the alarm's query
                // list; for example, queries [A, B, C] with the event on C give 2, and a query not
                // in the list gives -1, which is clamped to 0.
                if (activeEvent == null) {
                    activeQuery = alarm.getDefaultQuery();
                } else {
                    activeQuery = activeEvent.query;
                    selectedPosition = alarm.getQueries().indexOf(activeEvent.query);
                    if (selectedPosition == -1) {
                        selectedPosition = 0;
                    }
                }

                // The first show replaces whatever is in the edit container with a new instance.
                if (editFragment == null) {
                    editFragment = EditFragment.newInstance(activeQuery.getGroup(), alarm, selectedPosition, reqCode, message);
                    transaction.replace(R.id.fragment_edit, editFragment, "edit");
                    host.getRootView().setInterceptVisible(true);
                } else {
                    try {
                        transaction.show(editFragment);
                        // If updateData refuses the new data, a fresh instance with the same
                        // arguments replaces the cached one.
                        if (editFragment.updateData(activeQuery.getGroup(), alarm, selectedPosition, reqCode, message)) {
                            editFragment.showWithAnimation();
                            host.getRootView().setInterceptVisible(true);
                        } else {
                            editFragment = EditFragment.newInstance(activeQuery.getGroup(), alarm, selectedPosition, reqCode, message);
                            transaction.replace(R.id.fragment_edit, editFragment, "edit");
                            host.getRootView().setInterceptVisible(true);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (listFragment != null) {
                transaction.hide(listFragment);
            }

            // Logs the name and group id of the first event, or "" and "-1" when the alarm has no
            // events.
            String query = "";
            int group = -1;
            if(alarm.events.size()>0){
                query = alarm.events.get(0).query.getName();
                group = alarm.events.get(0).query.getGroup().getId();
            }

            EventTracker.getInstance(host.getActivityContext()).logPositionValue("editor", query, String.valueOf(group));
        } else {
            // Hiding before any editor exists installs an empty EditFragment with slide
            // animations, so later shows go through the updateData path.
            if (editFragment != null) {
                transaction.hide(editFragment);
            } else {
                editFragment =  new EditFragment();
                transaction.setCustomAnimations(R.anim.fragment_slide_up_enter, R.anim.fragment_slide_down_exit);
                transaction.replace(R.id.fragment_edit, editFragment, "edit");
                host.getRootView().setInterceptVisible(false);
            }
        }

        // Allowing state loss keeps the commit from throwing after the activity has saved its
        // state, but such a commit can be lost on restore.
        transaction.commitAllowingStateLoss();
    }


    private void showHome(Bundle bundle, int pageId) {
        showHomeTab(bundle, pageId);
    }

    /**
     * Show the home fragment and switch it to the given page.
     *
     * @param bundle
     * @param pageId
     */

    public void showHomeTab(Bundle bundle, int pageId) {
        FragmentTransaction transaction = ((AppCompatActivity) host.getActivityContext())
                .getSupportFragmentManager().beginTransaction();

        if (homeFragment == null) {
            // The bundle is used only when the fragment is first created; later calls ignore it.
            homeFragment = (HomeFragment) Fragment.instantiate(host.getActivityContext(), HomeFragment.class.getName(), bundle);
            transaction.replace(R.id.fragment_home, homeFragment, "main");
        } else {
            transaction.show(homeFragment);
        }

        // The page is set on the instance before the transaction commits, including one that was
        // only just instantiated.
        homeFragment.setPosition(pageId);

        if (editFragment != null) {
            transaction.hide(editFragment);
        }
        if (listFragment != null) {
            transaction.hide(listFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Passing true for hide closes the picker; onBackPressed passes a null view in that case.
     */
    public void showRingtone(final boolean hide, View calling) {
        FragmentTransaction transaction = ((AppCompatActivity) host.getActivityContext())
                .getSupportFragmentManager().beginTransaction();
        // setContent runs only for the first calling view; later calls pass theirs through
        // replaceView.
        if (ringtoneFragment == null) {
            ringtoneFragment = new RingtoneSelectorView.RingtoneSelectorFragment();
            ringtoneFragment.setContent(calling);
            transaction.replace(R.id.fragment_ringtone, ringtoneFragment, "ringtone");
        }

        if (!hide) {
            if (ringtoneFragment != null) {

                // Show path: notify the host, swap in the calling view, show the fragment and its
                // container, then turn intercept off after 500 ms.
                host.onShown();
                ringtoneFragment.replaceView(calling);
                transaction.show(ringtoneFragment);
                ringtoneFragment.showContainer();

                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.getRootView().setInterceptVisible(false);
                    }
                }, 500);
            }
        } else {
            if (ringtoneFragment != null) {

                // Hide path: intercept turns on and changes are applied at once, but the fragment
                // itself is hidden 300 ms later in a separate transaction.
                host.onHidden();
                host.getRootView().setInterceptVisible(true);
                ringtoneFragment.applyChanges();
                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((AppCompatActivity) host.getActivityContext()).getSupportFragmentManager()
                                .beginTransaction().hide(ringtoneFragment).commitAllowingStateLoss();
                    }
                }, 300);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Handle back press: close the open ringtone picker, editor or list
     * before the main activity
     */

    public boolean onBackPressed() {

        // If Ringtone player is open
        if (ringtoneFragment != null && ringtoneFragment.isVisible()) {
            // Back is handled in this order: ringtone picker, editor, list, then home.
            showRingtone(true, null);

            // If the editor is open we have to close it, not the main activity
        } else if (editFragment != null && editFragment.isVisible() && host.getRootView().getVisibleOfEditView()) {
            // The editor fragment can be visible while its editor is not shown; back is then
            // consumed without closing anything.
            if (!editFragment.isShown()) {
                return true;
            }
            editFragment.closeEditor(true);

        } else if (listFragment != null && listFragment.isVisible()) {

            listFragment.close();

        } else {
            // Returns false only when home is absent, hidden or declines the press, so the
            // activity handles back itself.
            if (!(homeFragment != null && homeFragment.isVisible() && homeFragment.handleBackPress())) {

                return false;

            } else {

                return true;

            }
        }
        return true;

    }

    /**
     * Does nothing while no list fragment exists.
     */
    public void refreshList() {
        if (listFragment != null) {
            listFragment.refresh();
        }
    }
}

/*
 * Main screen host and the app's first screen. onCreate sets the consent and push flags in
 * AppParameters, subscribes to EventBus, and adds the retained WorkerFragment. On a fresh start it
 * then adds the OverviewFragment and launches the data chain, whose OverviewLoadedEvent later
 * decides whether the landing screen is shown. Dialog fragments report through
 * DialogFragmentDelegate, and the activity counts them so others can ask whether one is on screen.
 */
package com.groupemarieclaire.cuisinevinfrance;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.melvarex.controllers.DialogFragmentDelegate;
import com.melvarex.controllers.FullscreenFragment;
import com.melvarex.controllers.LandingScreenFragment;
import com.melvarex.controllers.OverviewFragment;
import com.melvarex.controllers.RssFeedParentFragment;
import com.melvarex.events.OverviewLoadedEvent;
import com.melvarex.helpers.PushActivationManager;
import com.melvarex.helpers.WorkerFragment;
import com.melvarex.model.AppParameters;
import com.melvarex.model.GenericConst;
import com.melvarex.model.LandingScreenDisplayMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen host: adds the WorkerFragment that runs the data chain, and shows the main content in its
 * container (the overview first) and the landing screen when the app data ask for it.
 */
public class MainActivity extends AppCompatActivity implements DialogFragmentDelegate {

    /** Default preference set once the landing screen of display mode ONCE has been shown. */
    private static final String LANDING_SCREEN_SHOWN = "landing_screen_shown";

    /**
     * Each dialog fragment appears at most once, so one dismiss callback empties its slot.
     */
    private final List<DialogFragment> shownDialogFragments = new ArrayList<>();
    /**
     * Kept to check isShowing, so repeated network errors do not stack dialogs.
     */
    private AlertDialog networkErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The static consent and push flags are set before the worker fragment and the chain
        // start, so the code they run reads the user's current choices.
        readConsentPreferences();
        AppParameters.PUSH_DISABLED = !PushActivationManager.isPushEnabled(this);
        createAudioNotificationChannel();
        // Registered before the chain is launched below, so its OverviewLoadedEvent cannot arrive
        // before this subscriber exists.
        EventBus.getDefault().register(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the worker fragment under its tag, so it
        // is only added when missing. commitNow puts it in place before getWorkerFragment() is
        // called below.
        if (fragmentManager.findFragmentByTag(GenericConst.WORK_FRAGMENT_TAG) == null) {
            fragmentManager.beginTransaction().add(new WorkerFragment(), GenericConst.WORK_FRAGMENT_TAG).commitNow();
        }
        // On recreation the container's fragment is restored by the system, and the chain is not
        // launched again.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.main_fragment_container, new OverviewFragment())
                    .commitNow();
            WorkerFragment.getWorkerFragment().launchDataWebServicesChainCall(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches an activity being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The app data of a start are known (AppParameters filled): the landing screen shows once per start
     * when its display mode is ALWAYS, and on the first start only when it is ONCE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverviewLoaded(OverviewLoadedEvent overviewLoadedEvent) {
        // isStateSaved guards the show() below, since committing a dialog after state is saved
        // throws IllegalStateException. The tag check stops a second landing screen when the event
        // repeats.
        if (GenericMagDataHolder.getSharedInstance().isAppStartupCompleted()
                || AppParameters.LANDING_SCREEN_DISPLAY_MODE == LandingScreenDisplayMode.NONE
                || getSupportFragmentManager().isStateSaved()
                || getSupportFragmentManager().findFragmentByTag(GenericConst.LANDING_SCREEN_FRAGMENT_TAG) != null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Example with ONCE: on the first start the preference is false, so it is written true and
        // the screen shows. On later starts it reads true and returns here.
        if (AppParameters.LANDING_SCREEN_DISPLAY_MODE == LandingScreenDisplayMode.ONCE
                && preferences.getBoolean(LANDING_SCREEN_SHOWN, false)) {
            return;
        }
        // Written in both modes, so if the mode later changes from ALWAYS to ONCE, the screen does
        // not show again. apply writes in the background.
        preferences.edit().putBoolean(LANDING_SCREEN_SHOWN, true).apply();
        new LandingScreenFragment().show(getSupportFragmentManager(), GenericConst.LANDING_SCREEN_FRAGMENT_TAG);
    }

    /**
     * The user's answers of the consent screen; a key not written yet counts as given, as that screen shows it.
     */
    private void readConsentPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference keys come from string resources, shared with the consent screen that
        // writes them.
        AppParameters.DATA_TRACKING_ACTIVATED = preferences.getBoolean(getString(R.string.authorise_tracking_key_name), true);
        AppParameters.ANALYTICS_GATHERING_ACTIVATED = preferences.getBoolean(getString(R.string.authorise_analytics_key_name), true);
        AppParameters.ERROR_REPORTING_ACTIVATED = preferences.getBoolean(getString(R.string.authorise_reporting_key_name), true);
    }

    private void createAudioNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26). Creating a channel that
        // already exists does not reset it, so this can run on every start. IMPORTANCE_LOW shows
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.audio_notification_channel_id),
                    getString(R.string.audio_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Tells the user that the server can't be reached (the chain found neither the server nor cached data).
     */
    public void displayNetworkErrorDialog() {
        // Showing a dialog on a finishing or destroyed activity would fail to attach its window.
        if (isFinishing() || isDestroyed() || (networkErrorDialog != null && networkErrorDialog.isShowing())) {
            return;
        }
        // A null button listener just lets the dialog dismiss itself.
        networkErrorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.network_error_message)
                .setPositiveButton(R.string.network_error_button, null)
                .show();
    }

    /** True while a full-screen dialog fragment told its delegate it is shown. */
    public boolean isFragmentDialogShown() {
        return !shownDialogFragments.isEmpty();
    }

    /** Replaces the main content with the fragment. */
    public void loadFragment(Fragment fragment) {
        // The new content is not put on the back stack, so Back does not return to the old
        // content. commit runs asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit();
    }

    /** Shows the RSS screen, on the tab of the named feed, as a full-screen dialog over the home screen. */
    public void showRssFragmentForName(String rssFeedName) {
        // DialogAnimationSlide is the style passed to the full-screen fragment.
        FullscreenFragment fullscreenFragment = FullscreenFragment.newInstance(R.style.DialogAnimationSlide);
        fullscreenFragment.setChildFragment(RssFeedParentFragment.newInstance(rssFeedName),
                getString(R.string.rss_screen_title));
        // Shown under the tag "rss_fragment" in the activity's FragmentManager.
        fullscreenFragment.show(getSupportFragmentManager(), "rss_fragment");
    }

    @Override
    public void onDialogFragmentShown(DialogFragment dialogFragment) {
        // The contains check keeps one entry per fragment if it reports being shown twice.
        if (!shownDialogFragments.contains(dialogFragment)) {
            shownDialogFragments.add(dialogFragment);
        }
    }

    @Override
    public void onDialogFragmentDismissed(DialogFragment dialogFragment) {
        shownDialogFragments.remove(dialogFragment);
    }
}

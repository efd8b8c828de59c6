/*
 * Starts activities through Robolectric controllers, records each one, and ends them in reverse
 * order after every test. It waits by driving the main looper with its clock moving on and
 * sleeping in real time between rounds. It decides that background work is over by reading the
 * stacks of all live threads and looking for ThreadPoolExecutor frames. The end of each test
 * unregisters from EventBus, resets the server's app data, waits, ends the activities and waits
 * once more. Helpers find shown text through an activity and its dialog fragments, a home-screen
 * module by type and rank, and the catalog's identifier.
 */
package com.melvarex.actions;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.model.CatalogEntry;
import com.melvarex.model.OverviewEntry;
import com.melvarex.stubs.KioskStubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the activities a test starts run against the stand-in server, and each test ends
 * them once the background work they started (data, feeds, images, files) is over, so none of it
 * posts to the main looper of the next test.
 */
public abstract class AppOnStandInServerTest {

    /**
     * One server for every subclass; endStartedWork resets its app data after each test so that
     * one test's changes don't reach the next.
     */
    protected static final KioskStubServer server = KioskStubServer.shared();

    /**
     * Filled by started, in start order, and read backwards by endStartedWork.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    protected ActivityController<MainActivity> appController;
    protected MainActivity activity;

    /** Starts MainActivity as the launcher does and waits for the start-up data chain to end. */
    protected MainActivity startApp() {
        // Registering appController here means endStartedWork ends it even when the test never
        // does; if restartApp has ended it already, end skips it.
        appController = started(Robolectric.buildActivity(MainActivity.class));
        activity = appController.setup().get();
        // setup only creates, starts and resumes; the start-up data arrive in the background, so
        // the flag is polled.
        waitFor(() -> GenericMagDataHolder.getSharedInstance().isAppStartupCompleted());
        return activity;
    }

    /** Starts the activity (created, started and resumed); the test's end stops it. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return started(Robolectric.buildActivity(type, intent)).setup().get();
    }

    /** The test's end stops the activity of this controller. */
    protected <C extends ActivityController<?>> C started(C controller) {
        controllers.add(controller);
        return controller;
    }

    /** Closes the app once its work is done, then starts it again in a new process. */
    protected void restartApp() {
        // Waiting first means no task of the old instance is still running when the in-memory data
        // are cleared below.
        waitFor(AppOnStandInServerTest::noBackgroundWork);
        end(appController);
        simulateNewProcess();
        // The new start adds another controller to the list; the ended one stays in it and is
        // skipped later by the isDestroyed check.
        startApp();
    }

    /** Ends the activity as the system does when it is closed. */
    protected static void end(ActivityController<?> controller) {
        // A controller already ended by the test or by restartApp is not paused, stopped or
        // destroyed a second time.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The data kept in memory go, as with a new process; the files of the app stay. */
    protected static void simulateNewProcess() {
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        holder.clearOverviewEntries();
        holder.clearIssueRubrics();
        holder.clearIssueCategories();
        holder.clearLoadedIssuesList();
        // Setting the flag back to false makes startApp wait for the new start-up chain instead of
        // returning at once.
        holder.setAppStartupCompleted(false);
    }

    @After
    public void endStartedWork() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Resetting the server's app data here undoes any change a test made to them.
        server.resetAppData();
        waitFor(AppOnStandInServerTest::noBackgroundWork);
        // Reverse order ends the last activity started first, so one started from another ends
        // before the activity that started it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            end(controllers.get(i));
        }
        // The second wait covers work started by the pause, stop and destroy callbacks.
        waitFor(AppOnStandInServerTest::noBackgroundWork);
    }

    /**
     * True when no thread pool (the app's executors, Glide's) runs a task, twice in a row: a task
     * handed on just now may not have left its queue yet. The main looper has run what they posted.
     */
    protected static boolean noBackgroundWork() {
        // Pass 0 scans at once. Pass 1 first sleeps 20 ms and runs the main looper, which may hand
        // new tasks to a pool, then scans again. Any busy thread in either pass gives false.
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                pause();
                idle();
            }
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // The test's own thread is left out of the scan.
                if (thread.getKey() != Thread.currentThread() && runsATask(thread.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A pool thread runs a task unless it waits for one; Glide's reference cleaner only waits for one. */
    private static boolean runsATask(StackTraceElement[] stack) {
        boolean poolThread = false;
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals(ThreadPoolExecutor.class.getName())) {
                if (frame.getMethodName().equals("getTask")) {
                    return false;
                }
                poolThread = true;
            } else if (frame.getMethodName().equals("cleanReferenceQueue")) {
                return false;
            }
        }
        return poolThread;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            // Real time lets background threads make progress while the test thread waits.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds; fails after a minute. */
    protected static void waitFor(BooleanSupplier condition) {
        // The one-minute limit is measured in wall-clock time, not on the looper's clock.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Advancing the looper's clock by 20 ms runs the delayed messages that fall due in
            // that span, so timers the app posted can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pause();
        }
        // A final idle runs what was posted just before the condition turned true.
        idle();
    }

    /** The first shown TextView whose text starts with the prefix, in the activity or its dialogs. */
    protected static TextView textStartingWith(Activity activity, String prefix) {
        // Idling first applies pending fragment transactions and layout, so new dialogs are found.
        idle();
        // The decor view is searched first, so a match in the activity wins over one in a dialog.
        List<View> roots = new ArrayList<>(Collections.singletonList(activity.getWindow().getDecorView()));
        if (activity instanceof FragmentActivity) {
            // A dialog has its own window, so its views are not under the activity's decor view.
            addDialogRoots(((FragmentActivity) activity).getSupportFragmentManager(), roots);
        }
        for (View root : roots) {
            TextView found = textStartingWith(root, prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void addDialogRoots(FragmentManager fragmentManager, List<View> roots) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            // The search recurses into child fragment managers, because dialog fragments may be
            // nested in other fragments.
            addDialogRoots(fragment.getChildFragmentManager(), roots);
        }
    }

    /** The first shown TextView under the view whose text starts with the prefix, or null. */
    protected static TextView textStartingWith(View view, String prefix) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first in child order, so the first match in that order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textStartingWith(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The module of that type at that rank among its kind on the home screen. */
    protected <T extends View> T module(Class<T> type, int index) {
        ViewGroup content = activity.findViewById(R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            // index counts down only on views of the requested type. For index 1, the first match
            // compares 1 with 0 and leaves 0, then the second match compares 0 with 0 and is
            // returned.
            if (type.isInstance(content.getChildAt(i)) && index-- == 0) {
                return type.cast(content.getChildAt(i));
            }
        }
        // Reached when there are fewer modules of that type than index + 1.
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String catalogId() {
        // Returns the first CatalogEntry in overview order.
        for (OverviewEntry entry : GenericMagDataHolder.getSharedInstance().getOverviewEntries()) {
            if (entry instanceof CatalogEntry) {
                return entry.identifier;
            }
        }
        throw new AssertionError("no catalog in the app data");
    }
}

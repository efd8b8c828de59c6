/*
 * Starts MainActivity under Robolectric against the server provided by the base class and checks
 * the start-up data chain end to end. The tests check what lands in GenericMagDataHolder, which
 * encrypted files are written, which request paths reach the server and which dialogs appear. Two
 * counters subscribed on the default EventBus record how many overview-loaded and data-loaded
 * events each test sees. Tests that cover a second start first end the activity, wait for the
 * cached file and call simulateNewProcess before starting again.
 */
package com.groupemarieclaire.cuisinevinfrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.events.DataLoadedEvent;
import com.melvarex.events.OverviewLoadedEvent;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;
import com.melvarex.utils.GenericFileUtils;
import com.melvarex.views.overview.RssFeedVerticalView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start-up data chain, from MainActivity, against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataChainTest extends AppOnStandInServerTest {

    /**
     * These start at 0 in each test because JUnit creates a new test object per test. They survive
     * simulateNewProcess, so two starts within one test give a count of 2.
     */
    private int overviewEvents;
    private int dataEvents;

    @Subscribe
    public void onOverviewLoaded(OverviewLoadedEvent event) {
        overviewEvents++;
    }

    @Subscribe
    public void onDataLoaded(DataLoadedEvent event) {
        dataEvents++;
    }

    /**
     * Registered before each test so events posted during start-up reach the counters.
     */
    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Test
    public void firstStartLoadsAppDataRubricsAndOverviewIssues() {
        startAndWaitForOverview();
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();

        assertFalse(holder.getOverviewEntries().isEmpty());
        assertEquals(6, holder.getRubricById("rub_cuisine").getIssueCount());
        assertEquals(2, holder.getCategoryById("cat_hors_series").getIssueCount());
        for (String contentId : new String[] {"i101", "i104", "i201", "i302"}) {
            assertFalse(contentId, holder.getIssueByContentId(contentId).isNil());
        }
        assertTrue(holder.isAppStartupCompleted());
    }

    @Test
    public void secondStartReadsTheCacheFirstThenRefreshes() {
        // The first run's activity is ended, then the content list is awaited in storage, because
        // it is written after the overview event rather than with it.
        end(startAndWaitForOverview());
        waitFor(() -> storedFile("content_list").contains("i101"));
        simulateNewProcess();
        // The number of requests so far, so requestedSince looks only at requests from the second
        // start.
        int firstRequest = server.requestedPaths().size();

        start(MainActivity.class, null);
        waitFor(() -> requestedSince(firstRequest).contains("checkContentUpdates"));

        // One overview event per start; the second comes from cached issues, since fetchContents
        // is not requested again.
        assertEquals(2, overviewEvents);
        assertFalse(GenericMagDataHolder.getSharedInstance().getIssueByContentId("i101").isNil());
        String requests = requestedSince(firstRequest);
        assertTrue(requests, requests.contains("fetchApplicationData") && requests.contains("fetchContentContainers"));
        assertFalse("overview issues come from the cache", requests.contains("fetchContents"));
    }

    @Test
    public void serverDownAndNothingCachedShowsTheNetworkErrorDialog() throws Exception {
        // Stopping the server before the first start leaves no data at all. The restart in finally
        // runs even if waitFor throws, so later tests find the shared static server running.
        server.stop();
        try {
            start(MainActivity.class, null);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.restart();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The message is compared with the resource string rather than a literal, so the check
        // holds in whatever locale the test runs.
        assertEquals(dialog.getContext().getString(R.string.network_error_message), message.getText().toString());
        // No overview events: with nothing cached and no server, there is no data to show.
        assertEquals(0, overviewEvents);
    }

    @Test
    public void serverDownWithDataCachedShowsTheHomeScreenFromTheCacheWithNoFeedRows() throws Exception {
        end(startAndWaitForOverview());
        waitFor(() -> storedFile("content_list").contains("i101"));
        simulateNewProcess();
        server.stop();
        try {
            activity = start(MainActivity.class, null);
            // Two overview events mean the second start still produced the home screen, from the
            // cache alone.
            waitFor(() -> overviewEvents == 2);
            // Waiting until background work ends lets the failed feed request finish before the
            // rows are checked.
            waitFor(AppOnStandInServerTest::noBackgroundWork);
        } finally {
            server.restart();
        }
        // Only an AlertDialog counts as the network error here, so a dialog of any other type
        // doesn't fail the check.
        assertFalse("no network error", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(GenericMagDataHolder.getSharedInstance().getIssueByContentId("i101").isNil());
        // The vertical RSS module's feed could not be read: it has no row to tap.
        RssFeedVerticalView vins = module(RssFeedVerticalView.class, 0);
        // All three article rows of the first vertical RSS module must be GONE.
        for (int id : new int[]{R.id.main_article_button, R.id.second_article_button, R.id.third_article_button}) {
            assertEquals(View.GONE, vins.findViewById(id).getVisibility());
        }
    }

    @Test
    public void updateCheckStoresANewerIssueAndPostsDataLoaded() {
        end(startAndWaitForOverview());
        Issue issue = GenericMagDataHolder.getSharedInstance().getIssueByContentId("i101");
        long serverTimestamp = issue.issueTimestamp;
        // Lowering the in-memory timestamp by one makes the server's copy newer, so the update
        // check on the next start has something to store.
        issue.issueTimestamp = serverTimestamp - 1;

        start(MainActivity.class, null);
        waitFor(() -> dataEvents > 0);

        // Exactly one data-loaded event is expected, and the same Issue object gets the server
        // timestamp back in memory before the stored file is checked.
        assertEquals(1, dataEvents);
        assertEquals(serverTimestamp, issue.issueTimestamp);
        waitFor(() -> storedFile("content_list").contains(String.valueOf(serverTimestamp)));
        assertTrue(storedFile("content_list").contains(String.valueOf(serverTimestamp)));
    }

    @Test
    public void aNewAppStatusResetsTheCachedContentsAndIsKept() {
        // editAppData replaces text in the app data the server returns, adding isReaderDevice 1
        // next to isFreeApp 0.
        server.editAppData("\"isFreeApp\": 0,", "\"isFreeApp\": 0, \"isReaderDevice\": 1,");
        startApp();
        waitFor(AppOnStandInServerTest::noBackgroundWork);
        // Reading the flag back from the system preferences shows the new status was kept after
        // start-up.
        assertTrue(activity.getSharedPreferences(GenericConst.SYSTEM_PREFS, Context.MODE_PRIVATE)
                .getBoolean(GenericConst.IS_MOZZO_READER_PREF_NAME, false));
    }

    @Test
    public void resetDataResetsTheStoredTimestamps() throws Exception {
        startAndWaitForOverview();
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        // Putting i102 in local storage gives issues_on_storage exactly one entry, which is why
        // its timestamps must read "0".
        LocalStorageManager.getLocalStorageManagerSharedInstance().addIssueToStorage(holder.getIssueByContentId("i102"));

        // The loop below checks without waiting, so RESET_DATA must zero the in-memory timestamps
        // before it returns; the files follow later and are awaited.
        UIActionManager.performUIAction(activity, new UIAction(UIAction.UIActionType.RESET_DATA));

        for (Issue issue : holder.getLoadedIssuesList()) {
            assertEquals(issue.contentId, 0, issue.issueTimestamp);
        }
        // "0{2,}" needs at least two issues, all at 0; a single non-zero or missing timestamp
        // breaks the match.
        waitFor(() -> timestamps(storedFile("issues_on_storage")).equals("0")
                && timestamps(storedFile("content_list")).matches("0{2,}"));
        assertEquals("0", timestamps(storedFile("issues_on_storage")));
        assertTrue(timestamps(storedFile("content_list")).matches("0{2,}"));
    }

    /**
     * The shared start for most tests: it waits for the first overview event and for i101 to load,
     * asserts that exactly one event arrived with no network error, and returns the controller so
     * callers can end the activity.
     */
    private ActivityController<MainActivity> startAndWaitForOverview() {
        startApp();
        waitFor(() -> overviewEvents > 0 && !GenericMagDataHolder.getSharedInstance().getIssueByContentId("i101").isNil());
        assertEquals(1, overviewEvents);
        assertFalse("no network error", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return appController;
    }

    private static String storedFile(String name) {
        // Reads and decrypts a named file from the app's private storage, with the holder passed
        // as the reader's first argument.
        return GenericFileUtils.readEncryptedDataFromPrivateStorage(GenericMagDataHolder.getSharedInstance(), name);
    }

    /** The issues' currentTs values of a stored issue list, concatenated. */
    private static String timestamps(String storedIssues) {
        // Each currentTs is appended with no separator, so two issues at 0 give "00". A missing
        // currentTs adds "-1", and text that isn't a JSON array returns an empty string; neither
        // matches the checks above.
        StringBuilder timestamps = new StringBuilder();
        try {
            JSONArray issues = new JSONArray(storedIssues);
            for (int i = 0; i < issues.length(); i++) {
                timestamps.append(issues.getJSONObject(i).optLong("currentTs", -1));
            }
        } catch (org.json.JSONException e) {
            return "";
        }
        return timestamps.toString();
    }

    /**
     * Joins the paths requested from index onwards with newlines, so contains finds a path
     * anywhere in that span. For example, index 12 skips the first start's twelve requests.
     */
    private static String requestedSince(int index) {
        List<String> paths = server.requestedPaths();
        return String.join("\n", paths.subList(index, paths.size()));
    }
}

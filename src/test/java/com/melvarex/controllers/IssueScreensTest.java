/*
 * Exercises the issue screens as the app opens them. A UIAction is performed on an activity, the
 * intent it started is read back from Robolectric, and the activity that intent names is started,
 * so the tests walk from the home activity to contents lists, issue details, the reflow reader and
 * bookmarks. Before each test, the class registers itself on the EventBus and starts the app, then
 * waits for startup to finish and for issue i104 to be loaded. Every IssueDownloadEvent is
 * recorded under a lock. When gateDownloads is set, the first running progress blocks on
 * downloadGate, which holds a download midway so the test can see the cancel button. Tests that
 * stop the server always restart it in a finally block.
 */
package com.melvarex.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.actions.DownloadIssueAction;
import com.melvarex.actions.ReadIssueAction;
import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.billing.BillingManager;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.helpers.BookmarksManager;
import com.melvarex.helpers.DownloadManager;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;
import com.melvarex.reader.reflow.ReflowActivity;
import com.melvarex.stubs.billing.StoreBillingService;
import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.cover.IssueDetailsLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Contents lists, issue details, downloads, the reader and bookmarks, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class IssueScreensTest extends AppOnStandInServerTest {

    /**
     * Filled from the download thread and read from the test thread, so both sides synchronize on
     * the list itself.
     */
    private final List<IssueDownloadEvent> downloadEvents = new ArrayList<>();
    /** While it is closed, a download stops at its first progress, on its own thread. */
    private final CountDownLatch downloadGate = new CountDownLatch(1);
    /**
     * volatile because the thread that posts the events reads it after the test thread has set it.
     */
    private volatile boolean gateDownloads;
    private MainActivity main;

    @Subscribe
    public void onIssueDownload(IssueDownloadEvent event) throws InterruptedException {
        synchronized (downloadEvents) {
            downloadEvents.add(event);
        }
        // Blocks the posting thread until the gate opens. The latch opens only once, so after
        // countDown no later event waits.
        if (gateDownloads && event.getDownloadState() == IssueDownloadEvent.DownloadState.RUNNING) {
            downloadGate.await();
        }
    }

    @Before
    public void startHome() {
        EventBus.getDefault().register(this);
        main = startApp();
        waitFor(() -> GenericMagDataHolder.getSharedInstance().isAppStartupCompleted()
                && !issue("i104").isNil());
    }

    @Test
    public void contentsListLoadsItsIssuesFromTheServerAndAnUnknownContainerListsNone() {
        // As for a rubric longer than what the home screen loaded: its issues are not in memory.
        GenericMagDataHolder.getSharedInstance().clearLoadedIssuesList();
        // A list whose container the app data don't hold is empty, and the download below leaves it so.
        FragmentActivity unknown = open(main, action(UIAction.UIActionType.OPEN_RUBRIC_VIEW, "containerId", "rub_retiree"));
        // Requests made before the rubric list opens are skipped, so the check looks only at what
        // that list asked for.
        int requests = server.requestedPaths().size();
        FragmentActivity list = open(main, action(UIAction.UIActionType.OPEN_RUBRIC_VIEW, "containerId", "rub_cuisine"));
        RecyclerView grid = find(list.getWindow().getDecorView(), RecyclerView.class);

        // The Cuisine rubric holds six issues, including i106, which was not loaded in memory
        // before.
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertFalse(issue("i106").isNil());
        String asked = String.join("\n", server.requestedPaths().subList(requests, server.requestedPaths().size()));
        // The joined paths are the failure message, so a failure shows what was requested.
        assertTrue(asked, asked.contains("fetchContents") && asked.contains("i106"));

        // A cover tap opens the details of an unowned issue, and downloads an owned one.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(IssueDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("i102", details.getStringExtra("contentId"));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping an owned cover starts no activity, only a download.
        assertNull(shadowOf(list).getNextStartedActivity());
        waitFor(() -> LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i101")));
        assertTrue(LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i101")));
        // Checked last, after the download has finished, so it shows that the download did not
        // fill the unknown list.
        assertEquals(0, find(unknown.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
    }

    @Test
    public void queuedDownloadCanBeCancelledAndAFailedOneLeavesNothing() throws Exception {
        DownloadManager downloadManager = DownloadManager.getDownloadManager();
        // i101 is started first, so i201 is still queued and can be cancelled before it runs.
        DownloadIssueAction.execute(main, issue("i101"));
        DownloadIssueAction.execute(main, issue("i201"));
        assertTrue(downloadManager.isIssueInDownloadQueue(issue("i201")));
        downloadManager.cancelDownload(issue("i201"));
        waitFor(() -> downloadManager.getCurrentlyDownloadingIssue() == null);
        assertTrue(LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i101")));
        assertFalse(LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i201")));

        // With the server stopped, the download must fail. The restart in finally keeps the server
        // up for later tests even if the wait fails.
        server.stop();
        try {
            DownloadIssueAction.execute(main, issue("i201"));
            waitFor(() -> downloadManager.getCurrentlyDownloadingIssue() == null);
        } finally {
            server.restart();
        }
        synchronized (downloadEvents) {
            // The last recorded event must be FAILED. It is read under the same lock the writer
            // uses.
            assertEquals(IssueDownloadEvent.DownloadState.FAILED, downloadEvents.get(downloadEvents.size() - 1).getDownloadState());
        }
        assertFalse(LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i201")));
        // The issue's folder is left empty, so a failed download leaves no partial files.
        assertEquals(0, LocalStorageManager.getLocalStorageManagerSharedInstance().getIssueFolder(issue("i201")).list().length);
    }

    @Test
    public void unownedIssueDetailsOfferToBuyShowOnePreviewPageAndSuggestTheRubric() {
        FragmentActivity details = openIssue("i102");
        // purchase formatted with an empty argument gives the label's fixed start, which is
        // matched as a prefix whatever the price is.
        String buy = main.getString(R.string.purchase, "");
        String unavailable = main.getString(R.string.unavailable);
        // Either label passes, so the test accepts whichever one the billing state gives.
        waitFor(() -> textStartingWith(details, buy) != null || textStartingWith(details, unavailable) != null);
        assertTrue(textStartingWith(details, buy) != null || textStartingWith(details, unavailable) != null);
        assertNull(textStartingWith(details, main.getString(R.string.download)));

        details.findViewById(R.id.header_cover_image_view).performClick();
        idle();
        DialogFragment extracts = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("extracts_fragment");
        assertNotNull(extracts);
        ViewPager pages = extracts.requireView().findViewById(R.id.extracts_view_pager);
        // An unowned issue shows exactly one extract page.
        assertEquals(1, pages.getAdapter().getCount());

        // Given a category the app data don't hold, the details suggest the issue's rubric.
        UIAction withCategory = action(UIAction.UIActionType.OPEN_ISSUE_VIEW, "contentId", "i102");
        withCategory.addParameter("categoryId", "cat_retiree");
        List<Object> adapters = find(open(main, withCategory).getWindow().getDecorView(), IssueDetailsLayout.class).getViewAdaptersList();
        // The adapter list mixes section titles, as strings, with cover adapters, so indexOf on
        // the title finds the section. Requiring more than 0 means something comes before it.
        int moreEditions = adapters.indexOf(main.getString(R.string.more_edition));
        assertTrue(moreEditions > 0);
        // The suggested covers arrive after the title, so the test waits for an entry to follow
        // it.
        waitFor(() -> adapters.size() > moreEditions + 1);
        assertTrue(adapters.get(moreEditions + 1) instanceof IssueCoverView.IssueCoverViewAdapter);
    }

    @Test
    public void freeIssueDownloadsThenReadsAloud() {
        FragmentActivity details = openIssue("i101");
        waitFor(() -> textStartingWith(details, main.getString(R.string.download)) != null);
        // Set before the click, so that the first RUNNING event blocks the download.
        gateDownloads = true;
        try {
            // While the download is held, the buttons are checked on the test thread before the
            // download can end.
            textStartingWith(details, main.getString(R.string.download)).performClick();
            // While the download runs, the main button cancels it.
            assertNotNull(textStartingWith(details, main.getString(R.string.cancel)));
            assertNull(textStartingWith(details, main.getString(R.string.download)));
        } finally {
            // Opened in finally, so that a failed assertion does not leave the download thread
            // blocked.
            downloadGate.countDown();
        }
        waitFor(() -> LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i101"))
                && textStartingWith(details, main.getString(R.string.read)) != null);

        assertTrue(LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i101")));
        synchronized (downloadEvents) {
            assertEquals(IssueDownloadEvent.DownloadState.COMPLETED, downloadEvents.get(downloadEvents.size() - 1).getDownloadState());
        }

        textStartingWith(details, main.getString(R.string.read)).performClick();
        Intent readIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(ReflowActivity.class.getName(), readIntent.getComponent().getClassName());
        // The reader is started from the intent that the details screen produced.
        ActivityController<ReflowActivity> readerController = started(Robolectric.buildActivity(ReflowActivity.class, readIntent));
        ReflowActivity reader = readerController.setup().get();
        assertNotNull(textStartingWith(reader, "Le retour des légumes"));

        // The test completes the engine's initialization itself by calling the init listener with
        // SUCCESS before play is pressed.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        reader.findViewById(R.id.tts_play_pause_button).performClick();
        // The first action of the single notification names the next command, which is pause while
        // playing.
        assertEquals(main.getString(R.string.pause), notificationAction());

        // The notification's pause comes back to the reader, which then offers to play again.
        readerController.newIntent(ttsIntent(reader, ".tts.ACTION_PAUSE"));
        assertEquals(main.getString(R.string.play), notificationAction());
    }

    @Test
    public void tableOfContentsListsThemesAndArticlesAndEndsQuietlyWhenClosedOffline() throws Exception {
        FragmentActivity details = openIssue("i201");
        // The table of contents button is only there once the details have loaded.
        waitFor(() -> details.findViewById(R.id.table_of_contents_button) != null);
        details.findViewById(R.id.table_of_contents_button).performClick();
        // Chenin showing means the table of contents has loaded.
        waitFor(() -> textStartingWith(details, "Chenin") != null);

        assertNotNull(textStartingWith(details, "Dégustation"));
        assertNotNull(textStartingWith(details, "Accords mets et vins"));
        assertNotNull(textStartingWith(details, "Un cépage aux mille visages"));

        // Closed before a load that fails, offline, the table of contents ends quietly.
        ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("table_of_contents")).dismissNow();
        server.stop();
        try {
            details.findViewById(R.id.table_of_contents_button).performClick();
            // Running the pending transactions makes the fragment and its content child exist at
            // once, before any load can end.
            details.getSupportFragmentManager().executePendingTransactions();
            DialogFragment contents = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("table_of_contents");
            contents.getChildFragmentManager().executePendingTransactions();
            assertNotNull(contents.getChildFragmentManager().findFragmentById(R.id.content_layout));
            contents.dismissNow();
            // Waiting for the background work to end after closing lets a late failure show while
            // the test is still running.
            waitFor(AppOnStandInServerTest::noBackgroundWork);
        } finally {
            server.restart();
        }
    }

    @Test
    public void bookmarkOpensTheReaderAtItsPageAndCanBeDeleted() throws Exception {
        // Bookmarks kept on the device from an earlier run; the reader's page 2 is one of them.
        Files.write(new File(main.getFilesDir(), "bookmarks.json").toPath(), ("[{\"contentId\":\"i201\",\"label\":\"Les vins de Loire\",\"pageNumber\":0},"
                + "{\"contentId\":\"i201\",\"label\":\"Accords mets et vins\",\"pageNumber\":2}]").getBytes(StandardCharsets.UTF_8));
        Issue issue = issue("i201");
        DownloadIssueAction.execute(main, issue);
        waitFor(() -> LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue));
        Bundle params = new Bundle();
        // Page 2 matches the second bookmark, so adding a bookmark there is refused with the toast
        // checked below.
        params.putInt(GenericConst.START_PAGE, 2);
        new ReadIssueAction(main).execute(issue, params);
        // The reader is started from the intent that ReadIssueAction produced.
        ReflowActivity reader = start(ReflowActivity.class, shadowOf(main).getNextStartedActivity());
        reader.findViewById(R.id.bookmark_button).performClick();
        assertEquals(main.getString(R.string.bookmark_already_added), ShadowToast.getTextOfLatestToast());

        UIActionManager.performUIAction(main, new UIAction(UIAction.UIActionType.OPEN_BOOKMARKS_VIEW));
        waitFor(() -> textStartingWith(main, "Accords mets et vins") != null);
        assertNotNull(textStartingWith(main, "Les vins de Loire"));
        assertNotNull(textStartingWith(main, issue.issueName));
        // The label is inside the bookmark's cell, which takes the tap.
        ((View) textStartingWith(main, "Accords mets et vins").getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReflowActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(2, intent.getIntExtra(GenericConst.START_PAGE, -1));

        // The delete button tapped is the first one found, and the check below expects it to
        // belong to Les vins de Loire, leaving the other bookmark.
        textStartingWith(main, main.getString(R.string.delete)).performClick();
        idle();
        assertEquals(1, BookmarksManager.getBookmarksManager().getBookmarksList().size());
        assertNull(textStartingWith(main, "Les vins de Loire"));
    }

    @Test
    public void ownedIssueGivesItsSupplementUnlocked() {
        // Grants the purchase in the billing service used in tests, and restorePurchases makes the
        // app learn of it. The finally block clears the purchase and restores again, so ownership
        // does not carry over to other tests.
        StoreBillingService.grantPurchaseForTest("issue_i102", System.currentTimeMillis(), 0, false);
        try {
            BillingManager.getBillingManager(main).restorePurchases();
            FragmentActivity details = openIssue("i102");
            // Header, the supplements' title, then the supplement.
            IssueDetailsLayout layout = find(details.getWindow().getDecorView(), IssueDetailsLayout.class);
            // Scrolling to position 2 lays out the supplement so that its cover view can be found.
            find(layout, RecyclerView.class).scrollToPosition(2);
            waitFor(() -> layout.getIssueCoverViewAtIndex(2) != null);
            IssueCoverView supplement = layout.getIssueCoverViewAtIndex(2);
            assertEquals(View.GONE, supplement.findViewById(R.id.lock_image_view).getVisibility());

            supplement.performClick();
            // Tapping the unlocked supplement downloads i107.
            waitFor(() -> LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue("i107")));
        } finally {
            StoreBillingService.clearPurchasesForTest();
            BillingManager.getBillingManager(main).restorePurchases();
        }
    }

    @Test
    public void readIssueActionRefusesAnIssueNotOnStorage() {
        Issue owned = issue("i101");
        // Precondition: i101 is not stored, because no download ran in this test.
        assertFalse(LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(owned));
        new ReadIssueAction(main).execute(owned);
        assertNull(shadowOf(main).getNextStartedActivity());
        // The read count stays at 0, so a refused read is not counted.
        assertEquals(0, main.getSharedPreferences(GenericConst.SYSTEM_PREFS, Context.MODE_PRIVATE)
                .getInt(GenericConst.ISSUE_READ_COUNT_PREF_NAME, 0));
    }

    private static Issue issue(String contentId) {
        return GenericMagDataHolder.getSharedInstance().getIssueByContentId(contentId);
    }

    private static UIAction action(UIAction.UIActionType type, String key, String value) {
        UIAction action = new UIAction(type);
        action.addParameter(key, value);
        return action;
    }

    private FragmentActivity openIssue(String contentId) {
        return open(main, action(UIAction.UIActionType.OPEN_ISSUE_VIEW, "contentId", contentId));
    }

    /** Performs the action as the app does, then starts the activity it asked for. */
    @SuppressWarnings("unchecked")
    private FragmentActivity open(Activity from, UIAction action) {
        // If the action started nothing, intent is null and the test fails on the next use of it.
        UIActionManager.performUIAction(from, action);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The target class is loaded by the name in the intent, so any FragmentActivity the
            // action chooses can be started. A missing class becomes an AssertionError.
            Class<? extends FragmentActivity> target = (Class<? extends FragmentActivity>) Class.forName(intent.getComponent().getClassName());
            FragmentActivity opened = start(target, intent);
            idle();
            return opened;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent ttsIntent(Context context, String action) {
        // Matches the notification's intents: the package name prefixes both the action and the
        // category extra.
        Intent intent = new Intent(context, ReflowActivity.class).setAction(context.getPackageName() + action);
        intent.putExtra("intent_category", context.getPackageName() + ".category.TTS");
        return intent;
    }

    private String notificationAction() {
        List<Notification> notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must exist before its first action is read.
        assertEquals(1, notifications.size());
        return notifications.get(0).actions[0].title.toString();
    }

    /**
     * Searches depth-first, the root included, and returns the first view of the type, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Starts MainActivity against the test server and checks the home screen it builds: one module
 * view for each overview entry, in order, followed by the push advice, and that each module's taps
 * open the expected activity or dialog fragment. Modules are found by scanning the children of
 * content_view and skipping Space views. Each tap is checked afterwards, through Robolectric's
 * record of started activities or by finding a fragment by tag and dismissing it. Each assertion
 * consumes the intent or screen it checks before the next tap is made. Further tests cover a
 * rotation, the refresh on DataLoadedEvent, closing the push advice for good, and the preference
 * thresholds of the feedback popup.
 */
package com.melvarex.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.events.DataLoadedEvent;
import com.melvarex.helpers.UserFeedbackManager;
import com.melvarex.model.GenericConst;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.stubs.KioskStubServer;
import com.melvarex.views.overview.ALaUneView;
import com.melvarex.views.overview.AssociatedApplicationsView;
import com.melvarex.views.overview.BannerView;
import com.melvarex.views.overview.CatalogView;
import com.melvarex.views.overview.CategoryPreviewView;
import com.melvarex.views.overview.InfoView;
import com.melvarex.views.overview.PushNotificationView;
import com.melvarex.views.overview.RssFeedVerticalView;
import com.melvarex.views.overview.RssFeedView;
import com.melvarex.views.overview.RubricPreviewView;
import com.melvarex.views.overview.RubricShortcutsView;
import com.melvarex.views.overview.SASBannerLayout;
import com.melvarex.views.overview.SubscriptionHighlightView;
import com.melvarex.views.overview.WebLinksView;
import com.melvarex.views.widget.BannerWidget;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen, from MainActivity, against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppOnStandInServerTest {

    /**
     * Lists the expected module classes in screen order: 16 classes for 15 entries.
     * RubricPreviewView appears twice because two entries are rubric previews, and
     * PushNotificationView comes last as the advice shown while push is off.
     */
    private static final List<Class<?>> MODULES = Arrays.asList(ALaUneView.class, RubricPreviewView.class,
            RubricShortcutsView.class, CategoryPreviewView.class, SubscriptionHighlightView.class, BannerWidget.class,
            BannerView.class, AssociatedApplicationsView.class, SASBannerLayout.class, RssFeedView.class,
            RssFeedVerticalView.class, WebLinksView.class, InfoView.class, CatalogView.class, RubricPreviewView.class,
            PushNotificationView.class);

    @Test
    public void homeShowsOneModulePerOverviewEntryInOrderAndKeepsItThroughARotation() {
        startHome();
        // MODULES depends on this count: 15 entries plus the push advice.
        assertEquals(15, GenericMagDataHolder.getSharedInstance().getOverviewEntries().size());
        // one module for each entry, in its order, then the push advice (push is off)
        assertEquals(MODULES, moduleClasses());
        // the first preview carries the accessibility anchor
        assertEquals(activity.getString(R.string.first_rubric_preview_view),
                module(RubricPreviewView.class, 0).getContentDescription());
        // a preview's icon is laid out at its measured width
        for (View preview : Arrays.asList(module(RubricPreviewView.class, 0), module(CategoryPreviewView.class, 0))) {
            View icon = preview.findViewById(R.id.icon_view);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // Equal measured and actual widths show that layout gave the icon the width it
            // measured.
            assertEquals(icon.getMeasuredWidth(), icon.getWidth());
        }

        // Counted before the rotation, so that the restored activity can be shown not to log the
        // home screen again.
        int homeScreensLogged = homeScreensLogged();
        // a rotation: the state is saved in portrait, the activity comes back in landscape
        Bundle state = new Bundle();
        // The state must be saved before end, because the new activity is set up from this bundle.
        appController.saveInstanceState(state);
        end(appController);
        // +land adds the landscape qualifier to the current ones for the activities built after
        // this call.
        RuntimeEnvironment.setQualifiers("+land");
        appController = started(Robolectric.buildActivity(MainActivity.class));
        activity = appController.setup(state).get();
        // The modules are built again after the restore, so the test waits for the full count
        // before comparing the classes.
        waitFor(() -> moduleClasses().size() == MODULES.size());
        assertEquals(MODULES, moduleClasses());
        assertEquals(homeScreensLogged, homeScreensLogged());
        // the info module, square on the short side, shows in the scrolling landscape home too
        assertTrue(module(InfoView.class, 0).getHeight() > 0);
    }

    @Test
    public void coversOpenTheIssueDetailsAndMoreAndShortcutsOpenTheContentsList() {
        startHome();
        // Both the cover and the details button of the first ALaUne module lead to the details of
        // i101.
        module(ALaUneView.class, 0).findViewById(R.id.cover_image_view).performClick();
        assertIssueDetails("i101");
        module(ALaUneView.class, 0).findViewById(R.id.details_button).performClick();
        assertIssueDetails("i101");

        // Taps by position in each preview's list: position 1 of the first rubric preview is i102,
        // and position 0 of the category preview is i301, whose intent also carries the category
        // id.
        tapItem(module(RubricPreviewView.class, 0), 1);
        assertIssueDetails("i102");
        tapItem(module(CategoryPreviewView.class, 0), 0);
        assertEquals("cat_hors_series", assertIssueDetails("i301").getStringExtra("categoryId"));
        tapItem(module(RubricPreviewView.class, 1), 1);
        assertIssueDetails("i202");

        module(RubricPreviewView.class, 0).findViewById(R.id.more_covers_button).performClick();
        assertContentsList("rub_cuisine");
        // Shortcuts are picked by their rank among clickable views in depth-first order, so a
        // clickable added earlier in the tree would shift these indices.
        clickables(module(RubricShortcutsView.class, 0)).get(1).performClick();
        assertContentsList("rub_vins");
        clickables(module(RubricShortcutsView.class, 0)).get(2).performClick();
        assertContentsList("cat_hors_series");
    }

    @Test
    public void theOtherModulesAndToolbarButtonsDoTheirActions() {
        startHome();
        // Each tap opens a dialog fragment that assertScreen finds by its tag and then dismisses,
        // which puts the home screen back in front for the next tap.
        module(CatalogView.class, 0).performClick();
        assertScreen("catalog_fragment");
        module(SubscriptionHighlightView.class, 0).findViewById(R.id.subscribe_button).performClick();
        assertScreen("store_subscription_available_fragment");
        module(BannerWidget.class, 0).performClick();
        assertScreen("store_subscription_available_fragment");
        ((ViewPager) module(BannerView.class, 0).findViewById(R.id.pager)).getChildAt(0).performClick();
        assertIssueDetails("i101");
        module(InfoView.class, 0).findViewById(R.id.action_button).performClick();
        assertScreen("about_fragment");
        clickables(module(WebLinksView.class, 0)).get(0).performClick();
        assertScreen("web_fragment");

        AssociatedApplicationsView apps = module(AssociatedApplicationsView.class, 0);
        ((ViewPager) apps.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        // External links leave the app as ACTION_VIEW intents carrying the exact URL.
        assertBrowserOpened("market://details?id=com.example.recettes");
        apps.findViewById(R.id.more_button).performClick();
        assertBrowserOpened(KioskStubServer.shared().baseUrl() + "files/landing.html");

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_corporate).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_login).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_login, 0);
        assertScreen("editor_subscription_fragment");
        // Search opens a separate activity rather than a fragment, so it is checked as a started
        // intent.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataLoadedEventRefreshesTheCovers() {
        startHome();
        RubricPreviewView cuisine = module(RubricPreviewView.class, 0);
        CategoryPreviewView horsSeries = module(CategoryPreviewView.class, 0);
        // Before the change, the second Cuisine cover and the first hors-série cover are locked.
        assertTrue(cuisine.getHorizontalCoverListAdapter().getCoverViewAdaptersList().get(1).isLocked);
        assertTrue(horsSeries.getHorizontalCoverListAdapter().getCoverViewAdaptersList().get(0).isLocked);
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        // The shared issue objects are changed in place. Only the event posted below makes the
        // views read them again.
        holder.getIssueByContentId("i102").isFree = true;
        holder.getIssueByContentId("i301").isFree = true;
        holder.getIssueByContentId("i101").issueName = "Numéro renouvelé";

        // The event goes on the default bus, and idle then lets the refresh it triggers run before
        // the checks.
        EventBus.getDefault().post(new DataLoadedEvent());
        idle();
        assertFalse(cuisine.getHorizontalCoverListAdapter().getCoverViewAdaptersList().get(1).isLocked);
        assertFalse(horsSeries.getHorizontalCoverListAdapter().getCoverViewAdaptersList().get(0).isLocked);
        assertEquals("Numéro renouvelé", ((TextView) module(ALaUneView.class, 0)
                .findViewById(R.id.cover_text_view)).getText().toString());
    }

    @Test
    public void pushAdviceOpensTheSettingsAndClosesForGood() {
        startHome();
        module(PushNotificationView.class, 0).findViewById(R.id.action_button).performClick();
        assertScreen("settings_fragment");
        // Closing the advice removes its module, so the count drops to one less than MODULES.
        module(PushNotificationView.class, 0).findViewById(R.id.close_image_view).performClick();
        waitFor(() -> moduleClasses().size() == MODULES.size() - 1);
        assertFalse(moduleClasses().contains(PushNotificationView.class));

        // A new start shows that the closing was kept beyond this activity.
        end(appController);
        startHome();
        assertFalse(moduleClasses().contains(PushNotificationView.class));
    }

    @Test
    public void feedbackIsOfferedAfterEnoughReadsOnceTheLastOneIsOldUntilAnswered() {
        // The feedback state is kept in SYSTEM_PREFS as a read count and the time of the last
        // read.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(GenericConst.SYSTEM_PREFS, Context.MODE_PRIVATE);
        UserFeedbackManager manager = new UserFeedbackManager(RuntimeEnvironment.getApplication());
        // 86400000 ms is one day, so this time is 48 hours before now.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        prefs.edit().putInt(GenericConst.ISSUE_READ_COUNT_PREF_NAME, 2)
                .putLong(GenericConst.LAST_ISSUE_READ_TIMESTAMP_PREF_NAME, twoDaysAgo).commit();
        // Two reads are not enough, even when the last one is old.
        assertFalse(manager.isUserFeedbackAvailable());
        prefs.edit().putInt(GenericConst.ISSUE_READ_COUNT_PREF_NAME, 3)
                .putLong(GenericConst.LAST_ISSUE_READ_TIMESTAMP_PREF_NAME, System.currentTimeMillis()).commit();
        // Three reads with the last one just now are not enough either. The last read is then
        // moved back two days, which meets both conditions.
        assertFalse(manager.isUserFeedbackAvailable());
        prefs.edit().putLong(GenericConst.LAST_ISSUE_READ_TIMESTAMP_PREF_NAME, twoDaysAgo).commit();

        startHome();
        // The feedback popup is a child of the overview fragment in main_fragment_container, not
        // of the activity.
        Fragment overview = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        DialogFragment popup = (DialogFragment) overview.getChildFragmentManager().findFragmentByTag("user_feedback_fragment");
        ((AlertDialog) popup.requireDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(manager.isUserFeedbackAvailable());
    }

    /**
     * The wait allows one module fewer than MODULES because the push advice is missing after it
     * has been closed in an earlier start. It also waits for the second rubric preview's adapter,
     * which the tap tests use.
     */
    private void startHome() {
        startApp();
        waitFor(() -> moduleClasses().size() >= MODULES.size() - 1
                && module(RubricPreviewView.class, 1).getHorizontalCoverListAdapter() != null);
    }

    /**
     * Space views between modules are skipped. A missing content_view gives an empty list instead
     * of failing, which the waitFor conditions rely on while the screen is being built.
     */
    private List<Class<?>> moduleClasses() {
        List<Class<?>> classes = new ArrayList<>();
        ViewGroup content = activity.findViewById(R.id.content_view);
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            if (!(content.getChildAt(i) instanceof Space)) {
                classes.add(content.getChildAt(i).getClass());
            }
        }
        return classes;
    }

    /**
     * Searches depth-first with the parent before its children, so the list follows the order of
     * the view tree.
     */
    private static List<View> clickables(View view) {
        List<View> found = new ArrayList<>();
        if (view.hasOnClickListeners()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(clickables(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Taps the item at the position of a preview's cover list, as a finger does. */
    private static void tapItem(View preview, int position) {
        // The RecyclerView id comes from the viewer core library's R.
        RecyclerView list = preview.findViewById(com.melvarex.viewer.core.R.id.recycler_view);
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, so the
        // position must be on screen.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // The coordinates are the item's centre in the list's own coordinates, because getLeft and
        // getTop are relative to the list. For example, left 200 and width 100 give x 250.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later at the same point reaches the list as a tap on the
        // item, not a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Returns the intent so that callers can check further extras, as the category test does.
     */
    private Intent assertIssueDetails(String contentId) {
        idle();
        // getNextStartedActivity consumes the intent, so each started activity is checked once and
        // the next check sees the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened for " + contentId, intent);
        assertEquals(IssueDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(contentId, intent.getStringExtra("contentId"));
        return intent;
    }

    private void assertContentsList(String containerId) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentsListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(containerId, intent.getStringExtra("containerId"));
    }

    private void assertBrowserOpened(String url) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** The screen is shown over the home screen; it is closed again. */
    private void assertScreen(String tag) {
        idle();
        DialogFragment screen = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, screen);
        screen.dismissNow();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Counts the INFO log lines under Analytics that start with screen ACCUEIL, one for each
     * display of the home screen that was logged.
     */
    private static int homeScreensLogged() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.type == Log.INFO && item.msg.startsWith("screen ACCUEIL")) {
                count++;
            }
        }
        return count;
    }

}

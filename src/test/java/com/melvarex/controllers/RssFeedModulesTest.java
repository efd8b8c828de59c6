package com.melvarex.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.billing.BillingManager;
import com.melvarex.stubs.KioskStubServer;
import com.melvarex.stubs.billing.StoreBillingService;
import com.melvarex.utils.Utils;
import com.melvarex.views.overview.RssFeedVerticalView;
import com.melvarex.views.overview.RssFeedView;
import com.melvarex.views.rss.RssFeedItemViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Arrays;

/**
 * The RSS modules of MainActivity's home screen, fed by the stand-in server: cuisine.xml (horizontal,
 * previews allowed: tarte free then risotto for subscribers) and vins.xml (vertical, tags from
 * dc:subject: Bordeaux for subscribers then Bourgogne free, with an ISO date and only a media:thumbnail).
 */
@RunWith(RobolectricTestRunner.class)
public class RssFeedModulesTest extends AppOnStandInServerTest {

    /**
     * The first horizontal and the first vertical module on the home screen, assigned only after
     * setup's wait so they hold the views present once both feeds are bound.
     */
    private RssFeedView cuisine;
    private RssFeedVerticalView vins;

    @Before
    public void startHome() {
        startApp();
        // Both conditions are needed: more than one child means rows beyond the first are laid out
        // in the horizontal list, and a non-empty third title means the vertical module has
        // received at least three items.
        waitFor(() -> ((ViewGroup) module(RssFeedView.class, 0).findViewById(R.id.recycler_view)).getChildCount() > 1
                && text(module(RssFeedVerticalView.class, 0), R.id.third_title_text_view).length() > 0);
        cuisine = module(RssFeedView.class, 0);
        vins = module(RssFeedVerticalView.class, 0);
    }

    @After
    public void clearPurchases() {
        // restorePurchases runs right after the clear, just as the tests call it after each grant,
        // so the billing manager reads the now empty store before the next test.
        StoreBillingService.clearPurchasesForTest();
        BillingManager.getBillingManager(activity).restorePurchases();
    }

    @Test
    public void horizontalModuleShowsItsFeedArticles() {
        RecyclerView recyclerView = cuisine.findViewById(R.id.recycler_view);
        // The adapter holds all five cuisine items, but only attached children can be inspected,
        // so only the first two rows' titles and subscriber labels are checked.
        assertEquals(5, recyclerView.getAdapter().getItemCount());
        View first = recyclerView.getChildAt(0);
        View second = recyclerView.getChildAt(1);
        assertEquals("La tarte aux abricots de saison", ((TextView) first.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Le risotto crémeux aux asperges vertes", ((TextView) second.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.subscriber_text_view).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.subscriber_text_view).getVisibility());
    }

    @Test
    public void verticalModuleShowsItsFeedArticlesWithPrefixedTagsIsoDatesAndThumbnails() {
        assertEquals("Bordeaux 2022 : le millésime du siècle ?", text(vins, R.id.main_title_text_view));
        assertEquals("Millésimes", text(vins, R.id.main_tag_text_view));
        // Each expected date goes through the same Utils.timestampToDateString the module uses,
        // starting from the ISO instant with its offset, so the check holds in any time zone the
        // tests run in.
        assertEquals(Utils.timestampToDateString(ZonedDateTime.parse("2025-06-17T09:00:00+02:00").toInstant().toEpochMilli()),
                text(vins, R.id.main_time_text_view));
        assertEquals("Balade dans les climats de Bourgogne", text(vins, R.id.second_title_text_view));
        assertEquals("Vignobles", text(vins, R.id.second_tag_text_view));
        assertEquals(Utils.timestampToDateString(ZonedDateTime.parse("2025-06-15T11:30:00-02:00").toInstant().toEpochMilli()),
                text(vins, R.id.second_time_text_view));
        assertEquals("Quel champagne pour l'apéritif ?", text(vins, R.id.third_title_text_view));
        assertEquals(View.VISIBLE, vins.findViewById(R.id.main_subscriber_text_view).getVisibility());
        assertEquals(View.GONE, vins.findViewById(R.id.second_subscriber_text_view).getVisibility());
        // The Bourgogne item's only image is its <media:thumbnail>.
        assertEquals(View.VISIBLE, vins.findViewById(R.id.second_thumb_image_view).getVisibility());
        // A visible thumbnail view does not prove the image was fetched; waiting until the server
        // records the request for the image path shows the view loaded the URL given by the
        // media:thumbnail.
        waitFor(() -> server.requestedPaths().contains("/api57/files/rss/images/vins_bourgogne.png"));
    }

    @Test
    public void lockedArticleShowsTheLockedDialogOfferingTheStore() {
        // The main article is the subscriber-only one and no purchase exists, so the click must
        // open the locked dialog and create no web fragment.
        vins.findViewById(R.id.main_article_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("web_fragment"));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs the work posted by the positive button's click, so the store fragment can be
        // found by its tag.
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("store_subscription_available_fragment"));
    }

    @Test
    public void onlyAValidSubscriptionUnlocksSubscriberArticles() {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        // The monthly purchase began 60 days ago and ended 30 days ago, with the flag false, so
        // the article must stay locked; the yearly one began a day ago and runs 300 more days,
        // with the flag true, and must unlock it.
        StoreBillingService.grantPurchaseForTest("cvf_sub_m1", now - 60 * day, now - 30 * day, false);
        BillingManager.getBillingManager(activity).restorePurchases();
        assertEquals(View.VISIBLE, vins.findViewById(R.id.main_subscriber_text_view).getVisibility());

        StoreBillingService.grantPurchaseForTest("cvf_sub_y1", now - day, now + 300 * day, true);
        BillingManager.getBillingManager(activity).restorePurchases();
        // The label is already hidden right after restorePurchases, with no idle, and the click
        // now opens the article page instead of the locked dialog.
        assertEquals(View.GONE, vins.findViewById(R.id.main_subscriber_text_view).getVisibility());
        vins.findViewById(R.id.main_article_button).performClick();
        idle();
        assertPageShown("rss/articles/vins-bordeaux-2022.html");
    }

    @Test
    public void lockedArticleOfAPreviewModuleOpensItsPage() {
        // Position 1 is a subscriber article, yet in a module that allows previews the tap opens
        // its page with no purchase.
        tap(cuisine.findViewById(R.id.recycler_view), 1);
        assertPageShown("rss/articles/cuisine-risotto-asperges.html");
    }

    @Test
    public void unlockReopensTheDisplayedArticle() {
        // Position 0 is a free article, shown in a web fragment before any purchase exists.
        tap(cuisine.findViewById(R.id.recycler_view), 0);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("web_fragment");
        assertNotNull(shown);

        long now = System.currentTimeMillis();
        // A subscription granted while an article is displayed must put a new web fragment under
        // the same tag; assertNotSame and the isAdded check show the old instance was removed, not
        // merely kept.
        StoreBillingService.grantPurchaseForTest("cvf_sub_y1", now, now + 300 * 86400000L, true);
        BillingManager.getBillingManager(activity).restorePurchases();
        idle();
        Fragment reopened = activity.getSupportFragmentManager().findFragmentByTag("web_fragment");
        assertNotNull(reopened);
        assertNotSame(shown, reopened);
        assertTrue(!shown.isAdded());
    }

    @Test
    public void moreOpensTheFeedsScreenOnThatFeedAndItsListOpensAnArticle() {
        vins.findViewById(R.id.more_button).performClick();
        idle();
        // find also searches child fragment managers, so the feeds screen is found wherever it is
        // hosted.
        RssFeedParentFragment feedsScreen = find(activity.getSupportFragmentManager(), RssFeedParentFragment.class);
        assertNotNull(feedsScreen);
        ViewPager viewPager = feedsScreen.requireView().findViewById(R.id.rss_view_pager);
        // The pager's current page must be the vins feed, so more opens the feeds screen on the
        // feed of the module that was clicked.
        assertEquals("Vins", viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()));

        RecyclerView list = (RecyclerView) currentPage(feedsScreen.getChildFragmentManager()).requireView();
        // The list loads on its own, so the test waits until the adapter holds all four vins items
        // and more than one row is attached before tapping row 1.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1);
        tap(list, 1);
        // Row 1 is the free Bourgogne article, so the tap opens its page directly.
        assertPageShown("rss/articles/vins-bourgogne-climats.html");
    }

    @Test
    public void verticalModuleRowsComeBackAfterAShorterList() {
        // The view is built outside the home screen from hand-made rows; the one-row list is set
        // first, so every second and third row view, including titles, buttons and separator
        // lines, must be visible again once the three-row list is set.
        RssFeedVerticalView view = new RssFeedVerticalView(activity);
        view.setFeedItemViewAdapterList(Arrays.asList(row("a")));
        view.setFeedItemViewAdapterList(Arrays.asList(row("a"), row("b"), row("c")));
        for (int id : new int[]{R.id.second_title_text_view, R.id.second_article_button, R.id.separator_line_view_2,
                R.id.third_title_text_view, R.id.third_article_button, R.id.separator_line_view_3}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
    }

    private static RssFeedItemViewAdapter row(String title) {
        // Only the title is set; every other field keeps the default of a new
        // RssFeedItemViewAdapter.
        RssFeedItemViewAdapter adapter = new RssFeedItemViewAdapter();
        adapter.title = title;
        return adapter;
    }

    // --- helpers ---

    private void tap(RecyclerView recyclerView, int position) {
        // findViewByPosition gives null for a position that is not laid out, so the test fails
        // here rather than with a NullPointerException below.
        View child = recyclerView.getLayoutManager().findViewByPosition(position);
        assertNotNull(child);
        // Middle of the part of the item inside the list.
        float x = (Math.max(child.getLeft(), 0) + Math.min(child.getRight(), recyclerView.getWidth())) / 2f;
        // For example, a row with top -30 and bottom 170 in a list 400 tall gives y = (0 + 170) /
        // 2 = 85, a point the list really contains.
        float y = (Math.max(child.getTop(), 0) + Math.min(child.getBottom(), recyclerView.getHeight())) / 2f;
        long time = SystemClock.uptimeMillis();
        // Both events share the same down time and the up follows 50 ms later, so the list sees a
        // short tap rather than a long press or a drag; the one-second idle then runs the click
        // and whatever it posts.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertPageShown(String path) {
        Fragment webFragment = activity.getSupportFragmentManager().findFragmentByTag("web_fragment");
        assertNotNull(webFragment);
        // The WebView is searched for inside the fragment's view, and the test waits until it has
        // loaded a URL, since loading can happen after the fragment itself has been added.
        waitFor(() -> {
            WebView webView = findWebView(webFragment.getView());
            return webView != null && shadowOf(webView).getLastLoadedUrl() != null;
        });
        String url = shadowOf(findWebView(webFragment.getView())).getLastLoadedUrl();
        // Only the prefix is compared, so anything the app appends after the file path still
        // passes; the URL itself is the failure message.
        assertTrue(url, url.startsWith(KioskStubServer.shared().baseUrl() + "files/" + path));
    }

    /**
     * Depth-first search that returns the first WebView found; a null view, as getView gives
     * before the view exists, yields null, which keeps the wait polling.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first over each fragment and then its child manager; it returns the first instance of
     * type, or null if there is none.
     */
    private static <T extends Fragment> T find(FragmentManager fragmentManager, Class<T> type) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The feeds screen's pager resumes only its current page. */
    private static RssFeedListFragment currentPage(FragmentManager fragmentManager) {
        // The first resumed RssFeedListFragment is the page on screen; fail throws an
        // AssertionError, so the null return after it only satisfies the compiler.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof RssFeedListFragment && fragment.isResumed()) {
                return (RssFeedListFragment) fragment;
            }
        }
        fail("no current page");
        return null;
    }

    private static String text(View root, int id) {
        // The id must name a TextView inside root, or the cast or the lookup fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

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

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.billing.BillingManager;
import com.melvarex.events.RssFeedLoadedEvent;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.RssFeedEntry;
import com.melvarex.stubs.KioskStubServer;
import com.melvarex.stubs.billing.StoreBillingService;
import com.melvarex.views.overview.RssFeedVerticalView;
import com.melvarex.views.overview.RssFeedView;
import com.melvarex.views.rss.RssFeedItemViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home screen's RSS modules, built as OverviewFragment builds them (view, delegate, posted
 * configure, RssFeedLoadedEvent forwarded) from the app data MainActivity loads from the stand-in
 * server (cuisine.xml: horizontal, tarte free then risotto for subscribers; vins.xml: vertical,
 * Bordeaux for subscribers then Bourgogne free).
 */
@RunWith(RobolectricTestRunner.class)
public class RssFeedModulesTest {
    static {
        KioskStubServer.shared();
    }

    private MainActivity activity;
    private final List<Object> forwarders = new ArrayList<>();

    /** Forwards the feed events to a delegate, as OverviewFragment.onRssFeedLoaded does. */
    public static class Forwarder {
        private final Object delegate;

        Forwarder(Object delegate) {
            this.delegate = delegate;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRssFeedLoaded(RssFeedLoadedEvent event) {
            if (delegate instanceof RssFeedModuleDelegate) {
                ((RssFeedModuleDelegate) delegate).handleRssFeedLoadedEvent(event);
            } else {
                ((RssFeedVerticalModuleDelegate) delegate).handleRssFeedLoadedEvent(event);
            }
        }
    }

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> rssEntry("vins.xml") != null && rssEntry("cuisine.xml") != null);
    }

    @After
    public void unregister() {
        for (Object forwarder : forwarders) {
            EventBus.getDefault().unregister(forwarder);
        }
        StoreBillingService.clearPurchasesForTest();
        BillingManager.getBillingManager(activity).restorePurchases();
    }

    @Test
    public void horizontalModuleShowsItsFeedArticles() {
        RecyclerView recyclerView = horizontalModule(rssEntry("cuisine.xml"), null).findViewById(R.id.recycler_view);
        assertEquals(5, recyclerView.getAdapter().getItemCount());
        View first = recyclerView.getChildAt(0);
        View second = recyclerView.getChildAt(1);
        assertEquals("La tarte aux abricots de saison", ((TextView) first.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Le risotto crémeux aux asperges vertes", ((TextView) second.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.subscriber_text_view).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.subscriber_text_view).getVisibility());
    }

    @Test
    public void verticalModuleShowsItsFeedArticles() {
        RssFeedVerticalView view = verticalModule(rssEntry("vins.xml"), null);
        assertEquals("Bordeaux 2022 : le millésime du siècle ?", text(view, R.id.main_title_text_view));
        assertEquals("Millésimes", text(view, R.id.main_tag_text_view));
        assertEquals("17 juin 2025", text(view, R.id.main_time_text_view));
        assertEquals("Balade dans les climats de Bourgogne", text(view, R.id.second_title_text_view));
        assertEquals("Quel champagne pour l'apéritif ?", text(view, R.id.third_title_text_view));
        assertEquals(View.VISIBLE, view.findViewById(R.id.main_subscriber_text_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.second_subscriber_text_view).getVisibility());
    }

    @Test
    public void freeArticleOpensItsPage() {
        RssFeedView view = horizontalModule(rssEntry("cuisine.xml"), null);
        tap(view.findViewById(R.id.recycler_view), 0);
        assertPageShown("rss/articles/cuisine-tarte-abricots.html");
    }

    @Test
    public void lockedArticleShowsTheLockedDialogOfferingTheStore() {
        RssFeedEntry entry = rssEntry("vins.xml");
        entry.articleFreePreviewAvailable = false;
        verticalModule(entry, null).findViewById(R.id.main_article_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("web_fragment"));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("store_subscription_available_fragment"));
    }

    @Test
    public void onlyAValidSubscriptionUnlocksSubscriberArticles() {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        StoreBillingService.grantPurchaseForTest("cvf_sub_m1", now - 60 * day, now - 30 * day, false);
        BillingManager.getBillingManager(activity).restorePurchases();
        assertEquals(View.VISIBLE, verticalModule(rssEntry("vins.xml"), null).findViewById(R.id.main_subscriber_text_view).getVisibility());

        StoreBillingService.grantPurchaseForTest("cvf_sub_y1", now - day, now + 300 * day, true);
        BillingManager.getBillingManager(activity).restorePurchases();
        RssFeedEntry entry = rssEntry("vins.xml");
        entry.articleFreePreviewAvailable = false;
        RssFeedVerticalView view = verticalModule(entry, null);
        assertEquals(View.GONE, view.findViewById(R.id.main_subscriber_text_view).getVisibility());
        view.findViewById(R.id.main_article_button).performClick();
        idle();
        assertPageShown("rss/articles/vins-bordeaux-2022.html");
    }

    @Test
    public void lockedArticleOfAPreviewModuleOpensItsPage() {
        RssFeedEntry entry = rssEntry("cuisine.xml");
        entry.articleFreePreviewAvailable = true;
        tap(horizontalModule(entry, null).findViewById(R.id.recycler_view), 1);
        assertPageShown("rss/articles/cuisine-risotto-asperges.html");
    }

    @Test
    public void unlockReopensTheDisplayedArticle() {
        RssFeedModuleDelegate[] delegate = new RssFeedModuleDelegate[1];
        tap(horizontalModule(rssEntry("cuisine.xml"), delegate).findViewById(R.id.recycler_view), 0);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("web_fragment");
        assertNotNull(shown);

        delegate[0].handleUnlockContentEvent();
        idle();
        Fragment reopened = activity.getSupportFragmentManager().findFragmentByTag("web_fragment");
        assertNotNull(reopened);
        assertNotSame(shown, reopened);
        assertTrue(!shown.isAdded());
    }

    @Test
    public void moreOpensTheFeedsScreenOnThatFeedAndItsListOpensAnArticle() {
        RssFeedEntry entry = rssEntry("vins.xml");
        verticalModule(entry, null).findViewById(R.id.more_button).performClick();
        idle();
        RssFeedParentFragment feedsScreen = find(activity.getSupportFragmentManager(), RssFeedParentFragment.class);
        assertNotNull(feedsScreen);
        ViewPager viewPager = feedsScreen.requireView().findViewById(R.id.rss_view_pager);
        assertEquals(entry.title, viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem()));

        RecyclerView list = (RecyclerView) currentPage(feedsScreen.getChildFragmentManager()).requireView();
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1);
        tap(list, 1);
        assertPageShown("rss/articles/vins-bourgogne-climats.html");
    }

    @Test
    public void verticalModuleRowsComeBackAfterAShorterList() {
        RssFeedVerticalView view = new RssFeedVerticalView(activity);
        view.setFeedItemViewAdapterList(Arrays.asList(row("a")));
        view.setFeedItemViewAdapterList(Arrays.asList(row("a"), row("b"), row("c")));
        for (int id : new int[]{R.id.second_title_text_view, R.id.second_article_button, R.id.separator_line_view_2,
                R.id.third_title_text_view, R.id.third_article_button, R.id.separator_line_view_3}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
    }

    // --- building the modules as OverviewFragment.configureRSSFeedView does ---

    private RssFeedView horizontalModule(RssFeedEntry entry, RssFeedModuleDelegate[] out) {
        RssFeedView view = new RssFeedView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RssFeedModuleDelegate delegate = new RssFeedModuleDelegate(view);
        register(new Forwarder(delegate));
        view.post(() -> delegate.configureRSSFeedView(view, entry));
        if (out != null) {
            out[0] = delegate;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        waitFor(() -> recyclerView.getChildCount() > 1);
        return view;
    }

    private RssFeedVerticalView verticalModule(RssFeedEntry entry, RssFeedVerticalModuleDelegate[] out) {
        RssFeedVerticalView view = new RssFeedVerticalView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RssFeedVerticalModuleDelegate delegate = new RssFeedVerticalModuleDelegate(view);
        register(new Forwarder(delegate));
        view.post(() -> delegate.configureRSSFeedView(view, entry));
        if (out != null) {
            out[0] = delegate;
        }
        waitFor(() -> text(view, R.id.third_title_text_view).length() > 0);
        return view;
    }

    private void register(Forwarder forwarder) {
        EventBus.getDefault().register(forwarder);
        forwarders.add(forwarder);
    }

    private static RssFeedEntry rssEntry(String file) {
        for (OverviewEntry entry : new ArrayList<>(GenericMagDataHolder.getSharedInstance().getOverviewEntries())) {
            if (entry instanceof RssFeedEntry && ((RssFeedEntry) entry).feedUrls.get(0).endsWith("rss/" + file)) {
                return (RssFeedEntry) entry;
            }
        }
        return null;
    }

    private static RssFeedItemViewAdapter row(String title) {
        RssFeedItemViewAdapter adapter = new RssFeedItemViewAdapter();
        adapter.title = title;
        return adapter;
    }

    // --- helpers ---

    private void tap(RecyclerView recyclerView, int position) {
        View child = recyclerView.getLayoutManager().findViewByPosition(position);
        assertNotNull(child);
        // Middle of the part of the item inside the list.
        float x = (Math.max(child.getLeft(), 0) + Math.min(child.getRight(), recyclerView.getWidth())) / 2f;
        float y = (Math.max(child.getTop(), 0) + Math.min(child.getBottom(), recyclerView.getHeight())) / 2f;
        long time = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertPageShown(String path) {
        Fragment webFragment = activity.getSupportFragmentManager().findFragmentByTag("web_fragment");
        assertNotNull(webFragment);
        waitFor(() -> {
            WebView webView = findWebView(webFragment.getView());
            return webView != null && shadowOf(webView).getLastLoadedUrl() != null;
        });
        String url = shadowOf(findWebView(webFragment.getView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(KioskStubServer.shared().baseUrl() + "files/" + path));
    }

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
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof RssFeedListFragment && fragment.isResumed()) {
                return (RssFeedListFragment) fragment;
            }
        }
        fail("no current page");
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

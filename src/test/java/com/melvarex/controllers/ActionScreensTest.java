/*
 * Drives four app screens through Robolectric against the test server: the consent popup's three
 * buttons and the preferences and AppParameters flags they set, the catalog's tag filter and the
 * downloads of filtered issues, the landing page shown as the edited app data ask, and the search
 * screen's handling of keywords and taps on results. Each test calls startApp first, and then uses
 * idle or waitFor before each check so that posted work and server requests can finish. The
 * catalog test registers the test object on the EventBus, so that exceptions thrown by subscribers
 * during the downloads are kept in subscriberFailures instead of being lost.
 */
package com.melvarex.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.helpers.DownloadManager;
import com.melvarex.model.AppParameters;
import com.melvarex.views.ContentsGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The consent popup, the catalog's tag filter, the landing page and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionScreensTest extends AppOnStandInServerTest {

    /**
     * Shows a new popup, taps one button and checks that the popup dismissed itself. The idle
     * after show is needed so that the view exists before findViewById, and the second idle lets
     * the dismissal run.
     */
    private void answerConsentPopup(int buttonId) {
        ConsentPopup popup = new ConsentPopup();
        popup.show(activity.getSupportFragmentManager(), "user_consent_popup_fragment");
        idle();
        popup.requireView().findViewById(buttonId).performClick();
        idle();
        assertFalse(popup.isAdded());
    }

    /**
     * The answered flag must be true whatever the answer was. Each consent key is read with the
     * opposite of the expected value as its default, so a missing key fails the check instead of
     * passing by chance: when true is expected, an absent key reads false. The three static
     * AppParameters flags must match as well.
     */
    private void assertConsents(SharedPreferences prefs, boolean expected) {
        assertTrue(prefs.getBoolean(activity.getString(R.string.answer_cookies_advice_key_name), false));
        for (int key : new int[]{R.string.authorise_tracking_key_name, R.string.authorise_analytics_key_name,
                R.string.authorise_reporting_key_name}) {
            assertEquals(expected, prefs.getBoolean(activity.getString(key), !expected));
        }
        assertEquals(expected, AppParameters.DATA_TRACKING_ACTIVATED);
        assertEquals(expected, AppParameters.ANALYTICS_GATHERING_ACTIVATED);
        assertEquals(expected, AppParameters.ERROR_REPORTING_ACTIVATED);
    }

    @Test
    public void consentPopupAnswersStoreTheThreeConsents() {
        startApp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        answerConsentPopup(R.id.accept_button);
        assertConsents(prefs, true);
        // Answered again on the same preferences, continue must overwrite the true values that
        // accept stored with false.
        answerConsentPopup(R.id.continue_button);
        assertConsents(prefs, false);

        // The preferences are cleared first to show that customise stores only the answered flag,
        // leaves the consent keys unwritten and opens the consent fragment for the choice.
        prefs.edit().clear().commit();
        answerConsentPopup(R.id.customise_button);
        assertTrue(prefs.getBoolean(activity.getString(R.string.answer_cookies_advice_key_name), false));
        assertFalse(prefs.contains(activity.getString(R.string.authorise_analytics_key_name)));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("consent_fragment"));
    }

    /**
     * Counts covers by recursion. A RecyclerView counts as its adapter's item count, or 0 without
     * an adapter, and its children are not walked, so items that are not laid out still count. Any
     * other group sums its children, and any other view counts 0.
     */
    private static int coverCount(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null ? adapter.getItemCount() : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += coverCount(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void catalogTagFilterNarrowsItsCoversAndTheirDownloadsReachThem() {
        startApp();
        UIAction open = new UIAction(UIAction.UIActionType.OPEN_CATALOG_VIEW);
        open.addParameter("overview_entries_identifier", catalogId());
        UIActionManager.performUIAction(activity, open);
        idle();
        // The catalog is a fragment tagged catalog_fragment whose child in content_layout holds
        // the covers. The tag dialog is in turn a child of that inner fragment, which is why it is
        // looked up there.
        Fragment fullscreen = activity.getSupportFragmentManager().findFragmentByTag("catalog_fragment");
        Fragment catalog = fullscreen.getChildFragmentManager().findFragmentById(R.id.content_layout);
        int allCovers = coverCount(catalog.requireView());
        assertTrue(allCovers > 0);

        Toolbar toolbar = fullscreen.requireView().findViewById(R.id.fullscreen_toolbar);
        // performIdentifierAction returns true only when the menu item exists and its action was
        // handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.filter_menu_item, 0));
        idle();
        DialogFragment tagDialog = (DialogFragment) catalog.getChildFragmentManager().findFragmentByTag("tagSelection");
        ListView tags = tagDialog.requireDialog().findViewById(R.id.listView);
        // The tag is selected by its position in the adapter, so the test does not depend on the
        // order of the tags.
        tags.performItemClick(null, ((ArrayAdapter<String>) tags.getAdapter()).getPosition("Recettes"), 0);
        tagDialog.requireDialog().findViewById(R.id.applyButton).performClick();
        idle();

        int filteredCovers = coverCount(catalog.requireView());
        // Both bounds matter: the filter must keep some covers and drop others.
        assertTrue(filteredCovers > 0 && filteredCovers < allCovers);

        // Downloads of filtered issues reach their covers: Cuisine shows i101, i103 and i104 (the
        // fourth of its displayed ids), the hors-séries i302 (the second) alone.
        EventBus.getDefault().register(this);
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        DownloadManager.getDownloadManager().downloadIssue(holder.getIssueByContentId("i104"));
        DownloadManager.getDownloadManager().downloadIssue(holder.getIssueByContentId("i302"));
        // Both issues are queued. Once nothing is downloading, any exception raised in a
        // subscriber on the way to those covers has been recorded.
        waitFor(() -> DownloadManager.getDownloadManager().getCurrentlyDownloadingIssue() == null);
        assertTrue(subscriberFailures.toString(), subscriberFailures.isEmpty());
    }

    /**
     * Holds the throwables reported through SubscriberExceptionEvent while this test object is
     * registered on the bus.
     */
    private final List<Throwable> subscriberFailures = new ArrayList<>();

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        subscriberFailures.add(event.throwable);
    }

    /**
     * Returns null when no landing fragment is shown, and the restart checks below rely on that.
     */
    private LandingScreenFragment landingScreen() {
        return (LandingScreenFragment) activity.getSupportFragmentManager().findFragmentByTag("landing_screen_fragment");
    }

    @Test
    public void landingPageShowsAsTheAppDataAskAndOnlyItsSkipLinkClosesItWhenNotSkippable() throws Exception {
        // Edits the app data served by replacing text, so each edit needs that exact JSON fragment
        // to be present. Here skippable goes from 1 to 0 and the mode goes from NONE to ONCE, both
        // before the app starts.
        server.editAppData("\"landingScreenSkippable\": 1", "\"landingScreenSkippable\": 0");
        server.editAppData("\"landingScreenDisplayMode\": \"NONE\"", "\"landingScreenDisplayMode\": \"ONCE\"");
        startApp();
        LandingScreenFragment landing = landingScreen();
        assertFalse(landing.isCancelable());
        // Back on a dialog that is not cancelable must leave it shown.
        landing.requireDialog().onBackPressed();
        idle();
        assertTrue(landing.isAdded());

        WebView webView = landing.requireView().findViewById(R.id.web_view);
        assertEquals(AppParameters.LANDING_SCREEN_URL, shadowOf(webView).getLastLoadedUrl());
        String page;
        // Fetches the same page the WebView was given, so that the skip link's href can be taken
        // from its markup.
        try (InputStream in = new URL(AppParameters.LANDING_SCREEN_URL).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the first href that uses this scheme, up to its closing quote.
        Matcher skipLink = Pattern.compile("href=\"(mozzo://[^\"]*)\"").matcher(page);
        assertTrue(skipLink.find());
        // The page's link is followed as the WebView would: it is not loaded, and the page closes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, skipLink.group(1)));
        idle();
        assertFalse(landing.isAdded());

        // ONCE: not on the next start. ALWAYS: on every start, from the start after the one that stored it.
        restartApp();
        assertNull(landingScreen());
        server.editAppData("\"landingScreenDisplayMode\": \"NONE\"", "\"landingScreenDisplayMode\": \"ALWAYS\"");
        restartApp();
        assertNull(landingScreen());
        restartApp();
        assertNotNull(landingScreen());
    }

    @Test
    public void searchSendsOnlyKeywordsShowsTheIssuesFoundAndATapOpensOne() throws Exception {
        startApp();
        SearchActivity search = start(SearchActivity.class, null);
        EditText field = search.findViewById(R.id.search_edit_text);
        // Counts the search requests made so far. A query of blanks must add none.
        long searches = searchRequests();
        field.setText("   ");
        search.findViewById(R.id.search_button).performClick();
        // Waiting until no background work remains, instead of waiting for a result, shows that no
        // request was started at all.
        waitFor(AppOnStandInServerTest::noBackgroundWork);
        assertEquals(searches, searchRequests());

        field.setText("hors");
        search.findViewById(R.id.search_button).performClick();
        ContentsGridView results = (ContentsGridView) ((ViewGroup) search.findViewById(R.id.search_results_container)).getChildAt(0);
        // Two covers are expected for this keyword, and the first cover view must exist before it
        // can be clicked.
        waitFor(() -> coverCount(results) == 2 && results.getCoverViewAtIndex(0) != null);
        results.getCoverViewAtIndex(0).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(IssueDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // Either of the two results may come first, so their order is not asserted.
        assertTrue(List.of("i301", "i302").contains(opened.getStringExtra("contentId")));
    }

    /**
     * Counts every path the server was asked for that contains /search, over the whole test.
     */
    private long searchRequests() {
        return server.requestedPaths().stream().filter(path -> path.contains("/search")).count();
    }
}

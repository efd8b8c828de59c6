/*
 * Each test starts the app in @Before, fires one UIAction on MainActivity and reads the result
 * where it lands. Shown fragments are found by their tag, started activities come from the
 * shadow's queue of intents, and loaded pages come from the shadow WebView. Push and consent come
 * from AppParameters and the server's records, and playback comes from ShadowMediaPlayer.
 * pushEvents counts EventBus events only in the settings test, the one test that registers; the
 * base class unregisters it at the end.
 */
package com.melvarex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.controllers.ConsentFragment;
import com.melvarex.controllers.MCSearchFragment;
import com.melvarex.controllers.SettingsFragment;
import com.melvarex.events.PushActivationEvent;
import com.melvarex.actions.UIAction.UIActionType;
import com.melvarex.model.AppParameters;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The UIActionTypes that no screen test reaches, started with performUIAction on MainActivity: what opens.
 * The home screen's taps are in HomeScreenTest, the issue screens in IssueScreensTest, the store,
 * sign-in and PURCHASE_ARTICLE ones in StoreTest, RESET_DATA in DataChainTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UIActionManagerTest extends AppOnStandInServerTest {

    /**
     * Incremented by onPushActivation, which receives events only while the test is registered.
     */
    private int pushEvents;

    @Before
    public void start() {
        startApp();
    }

    /**
     * Arguments are read in key/value pairs; an odd count makes the last key read past the end of
     * the array.
     */
    private static UIAction action(UIActionType type, String... keysAndValues) {
        UIAction action = new UIAction(type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            action.addParameter(keysAndValues[i], keysAndValues[i + 1]);
        }
        return action;
    }

    /** The fragment shown under the tag, or its child when it is a FullscreenFragment. */
    private Fragment screen(UIAction action, String tag) {
        UIActionManager.performUIAction(activity, action);
        // Idling commits the fragment transaction the action started, so the tag lookup can find
        // it.
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("nothing shown under " + tag, shown);
        // A FullscreenFragment holds the real screen in content_layout; any other fragment has no
        // child there and is returned itself.
        Fragment child = shown.getChildFragmentManager().findFragmentById(R.id.content_layout);
        return child != null ? child : shown;
    }

    private Intent started(UIAction action) {
        UIActionManager.performUIAction(activity, action);
        idle();
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private String mailedTo(UIActionType type, String... keysAndValues) {
        // The started intent wraps the mail intent in its EXTRA_INTENT, so the address is read
        // from the inner intent.
        Intent mail = started(action(type, keysAndValues)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    private static String loadedUrl(Fragment fragment) {
        WebView webView = fragment.requireView().findViewById(R.id.web_view);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void openWebPageInternallyShowsThePageInADialogTheActivityKnowsOf() {
        String url = server.baseUrl() + "files/landing.html";
        Fragment web = screen(action(UIActionType.OPEN_WEB_PAGE_INTERNALLY,
                "action_url", url, "fullscreen_fragment", "Mentions légales"), "web_fragment");
        // startsWith still passes if the app adds anything to the end of the URL.
        assertTrue(loadedUrl(web).startsWith(url));
        assertTrue(activity.isFragmentDialogShown());
        ((DialogFragment) web).dismiss();
        idle();
        // The activity's dialog flag follows the dismiss once the looper has run.
        assertFalse(activity.isFragmentDialogShown());
    }

    @Test
    public void openWebPageInternallyWithTheSearchIdentifierShowsTheAppDataSearchPage() {
        Fragment search = screen(action(UIActionType.OPEN_WEB_PAGE_INTERNALLY, "action_identifier", "rvfSearch"),
                "mc_search_web_fragment");
        assertTrue(search instanceof MCSearchFragment);
        // The first key of the protected URLs is taken as the search page, so the app data must
        // list it first.
        String searchPage = GenericMagDataHolder.getSharedInstance().getProtectedUrls().keySet().iterator().next();
        assertEquals(searchPage, loadedUrl(search));
    }

    @Subscribe
    public void onPushActivation(PushActivationEvent event) {
        pushEvents++;
    }

    @Test
    public void openSettingsViewTurnsPushOnAndRegistersTheDevice() {
        EventBus.getDefault().register(this);
        // Starting with push disabled lets the click be checked as turning it on.
        AppParameters.PUSH_DISABLED = true;
        Fragment settings = screen(action(UIActionType.OPEN_SETTINGS_VIEW), "settings_fragment");
        assertTrue(settings instanceof SettingsFragment);
        // Counting before the click means tokens registered earlier in the run don't affect the
        // check.
        int tokensBefore = server.registeredPushTokens().size();
        settings.requireView().findViewById(R.id.push_switch).performClick();
        assertFalse(AppParameters.PUSH_DISABLED);
        // The event is checked right after the click with no wait, while the registration with the
        // server arrives later and is polled.
        assertEquals(1, pushEvents);
        waitFor(() -> server.registeredPushTokens().size() == tokensBefore + 1);
    }

    @Test
    public void contactSupportWritesToTheSupportAddress() {
        assertEquals(AppParameters.SUPPORT_SERVICE_EMAIL, mailedTo(UIActionType.CONTACT_SUPPORT));
    }

    @Test
    public void sendMailWritesToTheGivenAddress() {
        assertEquals("redaction@example.org", mailedTo(UIActionType.SEND_MAIL, "to", "redaction@example.org"));
    }

    @Test
    public void openConsentViewSwitchesAreStored() {
        Fragment consent = screen(action(UIActionType.OPEN_CONSENT_VIEW), "consent_fragment");
        assertTrue(consent instanceof ConsentFragment);
        // The switch's new state is read back from AppParameters after the looper has run.
        consent.requireView().findViewById(R.id.analytics_switch).performClick();
        idle();
        assertFalse(AppParameters.ANALYTICS_GATHERING_ACTIVATED);
    }

    @Test
    public void openAudioPlayerPlaysTheAudioUrl() {
        String url = server.baseUrl() + "files/podcast.mp3";
        // Without media info for the URL the shadow player cannot prepare; 60000 is the duration
        // in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A one-element array lets the listener lambda store the shadow of the player the app
        // creates.
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        UIActionManager.performUIAction(activity, action(UIActionType.OPEN_AUDIO_PLAYER,
                "title", "Accords du mois", "action_url", url));
        idle();
        assertEquals(DataSource.toDataSource(url), created[0].getDataSource());
        // STARTED shows that the app both set the data source and began playback.
        assertEquals(ShadowMediaPlayer.State.STARTED, created[0].getState());
    }
}

/*
 * Runs purchases, store screens and sign-in forms on the app as the base class starts it, with
 * StoreBillingService holding the purchases a test grants. The test registers on EventBus before
 * each test, and events records billing states and unlock events in the order they arrive.
 * startMain clears the list once issue i102 and the subscriptions are loaded, so only the test's
 * own events are checked. Ownership is read from SecureDataHandler after restorePurchases, and the
 * granted purchases are cleared after each test.
 */
package com.melvarex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.controllers.IssueDetailsActivity;
import com.melvarex.events.BillingEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.model.Issue;
import com.melvarex.stubs.billing.StoreBillingService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Purchases through the store's stand-in, the store screens and the sign-in forms, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppOnStandInServerTest {
    /**
     * Milliseconds in a day, used for the purchase and end times of granted purchases.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Holds both BillingState values and UnlockContentEvent objects, so tests compare order and
     * check types.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onBillingEvent(BillingEvent event) {
        events.add(event.getBillingState());
    }

    @Subscribe
    public void onUnlock(UnlockContentEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        // The base class's @After unregisters this test, so the registration lasts exactly one
        // test.
        EventBus.getDefault().register(this);
    }

    @After
    public void clear() {
        // Clearing means purchases granted in one test don't count in the next.
        StoreBillingService.clearPurchasesForTest();
    }

    @Test
    public void buyingAnIssueFromItsDetailsEndsUnpaidAndSaysSo() {
        MainActivity main = startMain();
        UIAction open = new UIAction(UIAction.UIActionType.OPEN_ISSUE_VIEW);
        open.addParameter("contentId", "i102");
        UIActionManager.performUIAction(main, open);
        // The action only asks for the details activity to start; the test starts it itself so the
        // base class ends it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity details = start(IssueDetailsActivity.class, intent);
        TextView mainButton = details.findViewById(R.id.main_action_button);
        // The button's label is set after the price lookup, so it is polled.
        waitFor(() -> mainButton.getText().toString().equals(details.getString(R.string.unavailable)));
        assertEquals("the stand-in gives no price", details.getString(R.string.unavailable), mainButton.getText().toString());

        mainButton.performClick();
        waitFor(() -> events.contains(BillingEvent.BillingState.PURCHASE_UNPAID));

        // Exactly started then unpaid, with no unlock between or after them.
        assertEquals(List.of(BillingEvent.BillingState.PURCHASE_STARTED, BillingEvent.BillingState.PURCHASE_UNPAID), events);
        assertNotNull(textStartingWith(details.getWindow().getDecorView(), details.getString(R.string.purchase_unpaid)));
        Issue issue = GenericMagDataHolder.getSharedInstance().getIssueByContentId("i102");
        // An unpaid purchase leaves the issue not owned.
        assertFalse(SecureDataHandler.getSecureDataHandler().isIssueOwned(issue));
    }

    @Test
    public void purchaseArticleEndsUnpaid() {
        MainActivity main = startMain();
        UIAction purchase = new UIAction(UIAction.UIActionType.PURCHASE_ARTICLE);
        purchase.addParameter("articleId", "article_1");
        purchase.addParameter("productId", "cvf_article_1");
        UIActionManager.performUIAction(main, purchase);
        // Two events are expected: the start of the purchase and its unpaid end.
        waitFor(() -> events.size() >= 2);

        assertEquals(List.of(BillingEvent.BillingState.PURCHASE_STARTED, BillingEvent.BillingState.PURCHASE_UNPAID), events);
    }

    @Test
    public void storeShowsTheOffersAndTheOwnedScreenOnlyAfterAStorePurchase() {
        MainActivity main = startMain();
        View available = openStore(main, "store_subscription_available_fragment");
        assertNotNull(textStartingWith(available, main.getString(R.string.store_period_month)));
        assertNotNull(textStartingWith(available, main.getString(R.string.store_period_year)));
        assertNotNull(textStartingWith(available, main.getString(R.string.store_subscribe)));
        // Dismissing the screen lets openStore later check that only the owned screen is shown.
        dismiss(main, "store_subscription_available_fragment");

        long now = System.currentTimeMillis();
        // Yearly offer bought a day ago, ending 300 days from now, so it is valid now.
        StoreBillingService.grantPurchaseForTest("cvf_sub_y1", now - DAY, now + 300 * DAY, false);
        // The unlock event is read right after the call, with no wait.
        BillingManager.getBillingManager(main).restorePurchases();
        assertTrue(events.get(events.size() - 1) instanceof UnlockContentEvent);
        assertTrue(((UnlockContentEvent) events.get(events.size() - 1)).isUnlockedFromRestoration());

        View owned = openStore(main, "store_subscription_owned_fragment");
        assertNotNull(textStartingWith(owned, main.getString(R.string.store_period_year)));
        // The monthly offer still shows on the owned screen.
        assertNotNull("the other offer stays buyable", textStartingWith(owned, main.getString(R.string.store_period_month)));
        Issue paidIssue = GenericMagDataHolder.getSharedInstance().getIssueByContentId("i102");
        // The valid subscription covers the paid issue i102.
        assertTrue(SecureDataHandler.getSecureDataHandler().isIssueOwned(paidIssue));
    }

    @Test
    public void editorSignInIsRefusedWithTheServiceMessage() {
        MainActivity main = startMain();
        View form = openSignIn(main, UIAction.UIActionType.OPEN_EDITOR_SUBSCRIPTION, "editor_subscription_fragment");
        assertNotNull(textStartingWith(form, "Déjà abonné au magazine papier ?"));

        submit(form, "abonne42", "secret");
        waitFor(() -> textStartingWith(form, "Identifiant ou mot de passe incorrect") != null);

        assertNotNull(textStartingWith(form, "Identifiant ou mot de passe incorrect"));
        // The refusal came through the server, not from a check in the form.
        assertTrue(server.requestedPaths().toString().contains("loginToEditor"));
        assertFalse(SecureDataHandler.getSecureDataHandler().getActiveEditorSubscription().isConnectedToEditor());
    }

    @Test
    public void corporateSignInCatchesAnEmptyLoginThenIsRefused() {
        MainActivity main = startMain();
        View form = openSignIn(main, UIAction.UIActionType.OPEN_CORPORATE_SIGN_IN, "corporate_connection_fragment");

        // A whitespace-only login is refused in the form; no loginToCorporate request reaches the
        // server.
        submit(form, "  ", "secret");
        assertNotNull(textStartingWith(form, main.getString(R.string.sign_in_empty_field)));
        assertFalse(server.requestedPaths().toString().contains("loginToCorporate"));

        submit(form, "salarie@entreprise.fr", "secret");
        waitFor(() -> textStartingWith(form, "Identifiant ou mot de passe incorrect") != null);
        assertNotNull(textStartingWith(form, "Identifiant ou mot de passe incorrect"));
        assertFalse(SecureDataHandler.getSecureDataHandler().getCorporateData().getSignedInCorporateAccount().isAccountSignedIn());
        // The refused sign-in sends no unlock event.
        assertFalse(events.stream().anyMatch(e -> e instanceof UnlockContentEvent));
    }

    @Test
    public void ownershipNeedsAPaidPurchaseOrAValidSubscription() {
        startMain();
        SecureDataHandler handler = SecureDataHandler.getSecureDataHandler();
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        Issue free = holder.getIssueByContentId("i101");
        Issue paid = holder.getIssueByContentId("i102");
        // i101 is owned with no purchase and i102 is not, so i102 is the one that needs a
        // purchase.
        assertTrue(handler.isIssueOwned(free));
        assertFalse(handler.isIssueOwned(paid));
        assertTrue(handler.getPurchasedSubscriptionOfferByProductId("cvf_sub_m1").isNil());

        long now = System.currentTimeMillis();
        // Bought 60 days ago and ended 30 days ago, so the subscription is on record but no longer
        // valid.
        StoreBillingService.grantPurchaseForTest("cvf_sub_m1", now - 60 * DAY, now - 30 * DAY, false);
        BillingManager.getBillingManager(holder).restorePurchases();
        assertFalse("an ended subscription", handler.isIssueOwned(paid));
        assertFalse(handler.getPurchasedSubscriptionOfferByProductId("cvf_sub_m1").isSubscriptionStillValid());

        // A purchase of the issue's own product, with 0 as its end time.
        StoreBillingService.grantPurchaseForTest(paid.productId, now, 0, false);
        BillingManager.getBillingManager(holder).restorePurchases();
        assertTrue(handler.isIssueOwned(paid));
        // Buying i102 does not make i103 owned.
        assertFalse(handler.isIssueOwned(holder.getIssueByContentId("i103")));

        StoreBillingService.clearPurchasesForTest();
        // Restoring with no purchases removes ownership that an earlier restore gave.
        BillingManager.getBillingManager(holder).restorePurchases();
        assertFalse("the store no longer holds it", handler.isIssueOwned(paid));
    }

    private MainActivity startMain() {
        MainActivity main = startApp();
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        // The issue and the subscriptions can arrive after the start-up flag is set, and every
        // test here needs both.
        waitFor(() -> !holder.getIssueByContentId("i102").isNil() && !holder.getStoreSubscriptions().isEmpty());
        assertFalse(holder.getIssueByContentId("i102").isNil());
        // Events sent during start-up are dropped so each test checks only its own.
        events.clear();
        return main;
    }

    private View openStore(AppCompatActivity activity, String tag) {
        UIActionManager.performUIAction(activity, new UIAction(UIAction.UIActionType.OPEN_STORE_SUBSCRIPTION));
        idle();
        // Opening the store shows one of its two screens; the other one's tag must be absent.
        assertNull("only one store screen", activity.getSupportFragmentManager().findFragmentByTag(
                tag.contains("owned") ? "store_subscription_available_fragment" : "store_subscription_owned_fragment"));
        return shownChild(activity, tag);
    }

    private View openSignIn(AppCompatActivity activity, UIAction.UIActionType type, String tag) {
        UIActionManager.performUIAction(activity, new UIAction(type));
        idle();
        return shownChild(activity, tag);
    }

    private static View shownChild(AppCompatActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        List<Fragment> children = dialog.getChildFragmentManager().getFragments();
        // The dialog holds exactly one child fragment, the screen or form itself.
        assertEquals(1, children.size());
        return children.get(0).requireView();
    }

    private static void dismiss(AppCompatActivity activity, String tag) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        idle();
    }

    private static void submit(View form, String login, String password) {
        ((EditText) form.findViewById(R.id.login_edit_text)).setText(login);
        ((EditText) form.findViewById(R.id.password_edit_text)).setText(password);
        form.findViewById(R.id.sign_in_button).performClick();
        // Idling runs what the click posted; callers wait separately for the server's answer.
        idle();
    }
}

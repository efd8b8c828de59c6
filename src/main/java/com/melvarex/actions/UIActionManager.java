/*
 * Turns a UIAction into an Android screen, activity launch, email, purchase or audio playback.
 * performUIAction switches on the action type and reads the action's string parameters. Most
 * branches wrap a child fragment in a FullscreenFragment and show it through the activity's
 * support fragment manager. Other branches start an activity through an Intent or hand the work to
 * the shared worker, podcast or browser helpers. The store subscription branch checks stored
 * purchases to choose between owned and available offers, and support mail gathers device details
 * into a message sent through an app chooser.
 */
package com.melvarex.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvarex.billing.PurchaseItemType;
import com.melvarex.billing.PurchasedSubscriptionOffer;
import com.melvarex.controllers.AboutFragment;
import com.melvarex.controllers.BookmarksFragment;
import com.melvarex.controllers.CatalogFragment;
import com.melvarex.controllers.ConsentFragment;
import com.melvarex.controllers.ContentsListActivity;
import com.melvarex.controllers.CorporateAccountFragment;
import com.melvarex.controllers.DialogFragmentDelegate;
import com.melvarex.controllers.EditorSubscriptionFragment;
import com.melvarex.controllers.FullscreenFragment;
import com.melvarex.controllers.IssueDetailsActivity;
import com.melvarex.controllers.MCSearchFragment;
import com.melvarex.controllers.SearchActivity;
import com.melvarex.controllers.SettingsFragment;
import com.melvarex.controllers.StoreSubscriptionAvailableFragment;
import com.melvarex.controllers.StoreSubscriptionFragment;
import com.melvarex.controllers.StoreSubscriptionOwnedFragment;
import com.melvarex.controllers.WebFragment;
import com.melvarex.controllers.WebFragmentParams;
import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.helpers.PodcastManager;
import com.melvarex.helpers.ProtectedURLHelper;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.helpers.WorkerFragment;
import com.melvarex.model.AnalyticTag;
import com.melvarex.model.AppParameters;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;
import com.melvarex.model.PodcastParams;
import com.melvarex.model.ProtectionAlgoType;
import com.melvarex.model.StoreSubscription;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.List;
import java.util.Locale;

/**
 * A stateless holder of static helpers: nothing is instantiated and no state is kept between
 * calls.
 */
public class UIActionManager {
    /**
     * A null context makes the call return silently. The action is dereferenced right away, so it
     * must not be null. Action types with no case here fall through the switch and do nothing.
     */
    public static void performUIAction(Context context, UIAction action) {
        if (context == null) {
            return;
        }
        switch (action.getActionType()) {
            case OPEN_STORE_SUBSCRIPTION:
                handleOpenStoreSubscription(context, action);
                break;
            case OPEN_EDITOR_SUBSCRIPTION:
                EditorSubscriptionFragment editorSubscriptionFragment = new EditorSubscriptionFragment();
                // This wrapper is built with NO_ANIMATION through newInstance, while most other
                // screens below use the no-argument constructor.
                FullscreenFragment fullscreenFragment = FullscreenFragment.newInstance(FullscreenFragment.NO_ANIMATION);
                fullscreenFragment.setChildFragment(editorSubscriptionFragment, context.getString(R.string.editor_subscription_screen_title));
                // Every fragment branch casts the context to AppCompatActivity, so it needs an
                // activity context; an application or service context fails the cast with a
                // ClassCastException.
                fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(),
                        GenericConst.EDITOR_SUBSCRIPTION_FRAGMENT_TAG);
                break;
            case OPEN_CORPORATE_SIGN_IN:
                CorporateAccountFragment corporateAccountFragment = new CorporateAccountFragment();
                fullscreenFragment = new FullscreenFragment();
                fullscreenFragment.setChildFragment(corporateAccountFragment, context.getString(R.string.corpo_connection_screen_title));
                fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(),
                        "corporate_connection_fragment");
                break;
            case OPEN_SEARCH_VIEW:
                context.startActivity(new Intent(context, SearchActivity.class));
                break;
            case OPEN_WEB_PAGE_EXTERNALLY:
                // The "action_url" parameter is passed through ProtectedURLHelper, using the
                // algorithm parsed from "protection_algorithm", before the external browser opens
                // it.
                Utils.openWebPageInBrowser(context, ProtectedURLHelper.buildProtectedWebLink(action.getParameterValue("action_url"),
                        ProtectionAlgoType.parseName(action.getParameterValue("protection_algorithm"))));
                break;
            case OPEN_WEB_PAGE_INTERNALLY:
                openWebPageInWebView((AppCompatActivity) context, action);
                break;
            case OPEN_SETTINGS_VIEW:
                SettingsFragment settingsFragment = new SettingsFragment();
                fullscreenFragment = new FullscreenFragment();
                fullscreenFragment.setChildFragment(settingsFragment, context.getString(R.string.settings_screen_title));
                fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(),
                        "settings_fragment");
                break;
            case CONTACT_SUPPORT:
                sendMailToSupport(context);
                break;
            case OPEN_CONSENT_VIEW:
                ConsentFragment consentFragment = new ConsentFragment();
                fullscreenFragment = new FullscreenFragment();
                fullscreenFragment.setChildFragment(consentFragment, context.getString(R.string.consent_screen_title));
                fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "consent_fragment");
                break;
            case OPEN_CREDITS_VIEW:
                AboutFragment aboutFragment = new AboutFragment();
                fullscreenFragment = new FullscreenFragment();
                // Unlike the other screens, the credits title comes from the action's
                // "fullscreen_fragment" parameter rather than from a string resource.
                fullscreenFragment.setChildFragment(aboutFragment, action.getParameterValue("fullscreen_fragment"));
                fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "about_fragment");
                break;
            case OPEN_ISSUE_VIEW:
                String contentId = action.getParameterValue("contentId");
                Issue issue = GenericMagDataHolder.getSharedInstance().getIssueByContentId(contentId);
                String action_json = action.getParameterValue("action_json");
                String categoryId = action.getParameterValue("categoryId");
                String color = action.getParameterValue("color");
                // The activity starts only when the data holder knows an issue for contentId. When
                // isNil reports no issue, the action is dropped without any feedback.
                if (!issue.isNil()) {
                    Intent intent = new Intent(context, IssueDetailsActivity.class);
                    // With CLEAR_TOP, if an IssueDetailsActivity already exists in the task, the
                    // activities above it are finished and it is brought forward rather than a
                    // second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("contentId", contentId);
                    // Each optional extra is added only when it is non-empty, so the receiving
                    // activity can read a missing extra as "no value".
                    if (!Utils.isEmptyString(action_json)) {
                        intent.putExtra("action_json", action_json);
                    }
                    if (!Utils.isEmptyString(categoryId)) {
                        intent.putExtra("categoryId", categoryId);
                    }
                    if (!Utils.isEmptyString(color)) {
                        intent.putExtra("color", color);
                    }
                    context.startActivity(intent);
                }
                break;
            case OPEN_RUBRIC_VIEW:
                Intent intent = new Intent(context, ContentsListActivity.class);
                // Unlike the issue branch, these extras are put without checks and may carry null.
                intent.putExtra("containerId", action.getParameterValue("containerId"));
                intent.putExtra("color", action.getParameterValue("color"));
                context.startActivity(intent);
                break;
            case OPEN_CATALOG_VIEW:
                String title = action.getParameterValue("title");
                CatalogFragment catalogFragment =
                        CatalogFragment.newInstance(action.getParameterValue("overview_entries_identifier"));
                fullscreenFragment = new FullscreenFragment();
                fullscreenFragment.setChildFragment(catalogFragment, title);
                fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(),
                        "catalog_fragment");
                break;
            case OPEN_BOOKMARKS_VIEW:
                BookmarksFragment bookmarksFragment = new BookmarksFragment();
                fullscreenFragment = new FullscreenFragment();
                fullscreenFragment.setChildFragment(bookmarksFragment, context.getString(R.string.bookmarks));
                fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(),
                        "bookmarks_fragment");
                break;
            case OPEN_APPLICATION:
                // The store URL opens as given, without the protected-link step used for web
                // pages.
                Utils.openWebPageInBrowser(context, action.getParameterValue("action_store_url"));
                break;
            case SEND_MAIL:
                String email = action.getParameterValue("to");
                // The subject is the email_subject format filled with the app name, and the body
                // is left empty.
                sendMail(context, email, context.getString(R.string.email_subject, context.getString(R.string.app_name)), "");
                break;
            case RESET_DATA:
                // Only resets the cached issue timestamps held by the shared WorkerFragment; no
                // screen is shown.
                WorkerFragment.getWorkerFragment().resetAllCachedIssuesTimestamps();
                break;
            case PURCHASE_ARTICLE:
                String articleId = action.getParameterValue("articleId");
                String productId = action.getParameterValue("productId");
                // Articles are bought as CONSUMABLE items, identified by both the article id and
                // the store product id.
                WorkerFragment.getWorkerFragment().purchaseItem(articleId, productId, PurchaseItemType.CONSUMABLE);
                break;
            case OPEN_AUDIO_PLAYER:
                // The "title" parameter serves as both the podcast id and its displayed title.
                String podcastId = action.getParameterValue("title");
                String podcastURL = action.getParameterValue("action_url");
                PodcastParams podcastParams = PodcastParams.newBuilder()
                        .setId(podcastId)
                        .setTitle(podcastId)
                        .setAudioURL(podcastURL)
                        .build();
                PodcastManager.getPodcastManager().playAudio(podcastParams);
                break;
        }
    }

    /**
     * @param context the current context
     * @param action  the action to be performed. It has to be of type OPEN_STORE_SUBSCRIPTION.
     *                Will open a subscription view, be it available or owned, on the basis of the action parameters.
     *                Will display the subscription view and optionally offer to subscribe to a particular rubric, depending
     *                on the action parameters.
     */
    private static void handleOpenStoreSubscription(Context context, UIAction action) {
        SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();
        String rubricId = action.getParameterValue("rubricId");
        // Boolean.parseBoolean returns true only for "true" in any letter case. A missing or
        // different value gives false, so the owned view becomes the default whenever a qualifying
        // purchase exists.
        boolean displayAvailableSubs = Boolean.parseBoolean(action.getParameterValue("display_available_subs"));
        StoreSubscriptionFragment subsFragment;
        String fragmentName;
        // If the user is already subscribed and we do not wish to force displaying available subscriptions
        // we display the owned subscriptions, optionally for the given rubric.
        if (!displayAvailableSubs && purchasedSubscriptionGrantsRubric(secureDataHandler, rubricId)) {
            subsFragment = StoreSubscriptionOwnedFragment.newInstance(rubricId);
            fragmentName = "store_subscription_owned_fragment";
        } else {
            // Else we display the available subscriptions, optionally for a particular rubric.
            subsFragment = StoreSubscriptionAvailableFragment.newInstance(rubricId);
            fragmentName = "store_subscription_available_fragment";
        }
        // The store screens slide in using the DialogAnimationSlide style, unlike the unanimated
        // or default wrappers used elsewhere.
        FullscreenFragment fullscreenFragment = FullscreenFragment.newInstance(R.style.DialogAnimationSlide);
        fullscreenFragment.setChildFragment(subsFragment, context.getString(R.string.subscriptions_screen_title));
        fullscreenFragment.show(((AppCompatActivity) context).getSupportFragmentManager(),
                fragmentName);
    }

    /**
     * Checks if there is a valid purchased subscription offer which grants access to the given Rubric Id.
     *
     * @param secureDataHandler helper to access saved data.
     * @param rubricId          the rubricId we want to check access for.
     * @return true if there is a valid PurchasedSubscriptionOffer for the given rubricId.
     */
    private static boolean purchasedSubscriptionGrantsRubric(SecureDataHandler secureDataHandler, String rubricId) {
        // The first offer that is visible and has a valid purchase decides the result: it returns
        // true if no rubric was asked for or if that offer's subscription includes the rubric.
        // Otherwise it returns false straight away, without looking at later subscriptions.
        List<StoreSubscription> storeSubscriptionOfferList = GenericMagDataHolder.getSharedInstance().getStoreSubscriptions();
        // Iterate over each subscription offer to see if
        //  1) it is visible in the application;
        //  2) the user has a valid purchase for this subscription offer;
        //  3) its subscription includes the given rubric, when one is given.
        for (StoreSubscription storeSubscription : storeSubscriptionOfferList) {
            List<StoreSubscription.StoreSubscriptionOffer> offers = storeSubscription.getStoreSubscriptionOfferList();
            for (StoreSubscription.StoreSubscriptionOffer offer : offers) {
                if (!offer.visible) {
                    continue;
                }
                // The lookup result is tested with isNil before its validity is checked, so an
                // offer that was never purchased is skipped and the loop moves on.
                PurchasedSubscriptionOffer subOffer = secureDataHandler.getPurchasedSubscriptionOfferByProductId(offer.productId);
                if (!subOffer.isNil() && subOffer.isSubscriptionStillValid()) {
                    // An empty rubricId means any visible, validly purchased offer is enough. For
                    // example, rubricId "" returns true at the first such offer, whatever rubrics
                    // it covers.
                    return Utils.isEmptyString(rubricId) || storeSubscription.subscriptionIncludesRubric(rubricId);
                }
            }
        }
        // Also the result when the subscription list is empty or no offer is visible and validly
        // purchased.
        return false;
    }

    private static void openWebPageInWebView(AppCompatActivity parentActivity, UIAction action) {
        String action_identifier = action.getParameterValue("action_identifier");
        // These two identifiers open the native search screen instead of a web view, and they skip
        // the analytics tag below.
        if (TextUtils.equals(action_identifier, "rvfSearch")
                || TextUtils.equals(action_identifier, "mciSearch")) {
            displayMCSearch(parentActivity, action_identifier);
            return;
        }
        String title = action.getParameterValue("fullscreen_fragment");
        String url = action.getParameterValue("action_url");
        // The tag records the URL from the action before any consent parameters are added.
        AnalyticTag tag = AnalyticTag.newInstance("lien_web_ouvert");
        tag.addParameter("url", url);
        AnalyticsManager.getAnalyticsManagerInstance().sendTag(tag);
        // When consent tracking is enabled, the consent parameters are appended to the url.
        String finalUrl = AppParameters.CONSENT_TRACKING_ENABLED ? Utils.appendConsentParamToUrl(url) : url;
        ProtectionAlgoType algoType =
                ProtectionAlgoType.parseName(action.getParameterValue("protection_algorithm"));
        WebFragment webFragment = WebFragment.newInstance(new WebFragmentParams.Builder()
                .withTitle(title)
                .withProtectedURLResolver(() -> ProtectedURLHelper.buildProtectedWebLink(finalUrl, algoType))
                .build()
        );
        // The parent activity must also implement DialogFragmentDelegate, or this cast throws a
        // ClassCastException.
        webFragment.setDialogFragmentDelegate((DialogFragmentDelegate) parentActivity);
        webFragment.show(parentActivity.getSupportFragmentManager(), "web_fragment");
    }

    private static void displayMCSearch(AppCompatActivity parentActivity, String action_identifier) {
        String title;
        // Any identifier other than "rvfSearch" gets the mci_search title. The only caller passes
        // one of the two search identifiers.
        if (TextUtils.equals(action_identifier, "rvfSearch")) {
            title = parentActivity.getString(R.string.rvf_search);
        } else {
            title = parentActivity.getString(R.string.mci_search);
        }

        MCSearchFragment mcSearchFragment = new MCSearchFragment();
        FullscreenFragment fullscreenFragment = FullscreenFragment.newInstance(FullscreenFragment.NO_ANIMATION);
        fullscreenFragment.setChildFragment(mcSearchFragment, title);
        fullscreenFragment.show(parentActivity.getSupportFragmentManager(),
                "mc_search_web_fragment");
    }

    private static void sendMailToSupport(Context context) {
        String deviceVersion = Build.VERSION.RELEASE;
        // Joins the manufacturer and the model with a single space into one string.
        String deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        String localeLang = Locale.getDefault().getLanguage();
        String localeCountry = Locale.getDefault().getCountry();
        // Read through the application context's content resolver, so the value does not depend on
        // which activity context was passed in.
        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The order of these arguments must match the placeholders in the email_body format
        // string. An argument out of place puts a value in the wrong slot or leaves a placeholder
        // unfilled.
        String body = context.getString(R.string.email_body,
                context.getString(R.string.app_name),
                deviceVersion,
                deviceModel,
                localeLang,
                localeCountry,
                android_id, GenericConst.SOFTWARE_VERSION_NUMBER,
                GenericConst.SOFTWARE_VERSION_NUMBER,
                getMozzoDeviceInfo(context));
        // Support mail always goes to the configured support address, with the same subject format
        // used by SEND_MAIL.
        sendMail(context,
                AppParameters.SUPPORT_SERVICE_EMAIL,
                context.getString(R.string.email_subject, context.getString(R.string.app_name)),
                body);
    }


    /**
     * Builds a " / "-separated list of the labels for the active device-mode flags, or returns an
     * empty string when none is set. For example, with the reader and test flags on and the free
     * flag off, the result is the reader label, " / ", then the test label.
     */
    private static String getMozzoDeviceInfo(Context context) {
        String mozzoInfo = "";
        if (AppParameters.IS_MOZZO_READER_DEVICE) {
            mozzoInfo += context.getString(R.string.mozzo_reader_mode);
        }
        if (AppParameters.IS_FREE_DEVICE) {
            // A separator is added only after an earlier label, so the string never starts with "
            // / ".
            if (!mozzoInfo.isEmpty()) {
                mozzoInfo += " / ";
            }
            mozzoInfo += context.getString(R.string.free_reader_mode);
        }
        if (AppParameters.IS_TEST_DEVICE) {
            if (!mozzoInfo.isEmpty()) {
                mozzoInfo += " / ";
            }
            mozzoInfo += context.getString(R.string.test_mode);
        }
        return mozzoInfo;
    }

    private static void sendMail(Context context, String email, String subject, String body) {
        // An ACTION_SEND intent with the message/rfc822 type narrows the apps offered to those
        // that accept email-style messages.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // The recipient is set only when one is given, so an empty address leaves the To field for
        // the user to fill in.
        if (!Utils.isEmptyString(email)) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // If no installed app can handle the chooser, the ActivityNotFoundException is caught and
        // a long toast is shown instead of letting the exception escape.
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.choose_email_client)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
                    context.getString(R.string.no_email_client),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }
}

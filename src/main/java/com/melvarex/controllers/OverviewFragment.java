/*
 * Builds the home overview screen from the entries in the shared GenericMagDataHolder, appending
 * one child view per entry to OverviewView in the holder's order. A build runs from onViewCreated
 * when startup is complete and entries exist, or else from onOverviewLoaded when
 * OverviewLoadedEvent arrives on the main thread. Module delegates made during a build are kept in
 * fields and lists, so EventBus handlers for downloads, data loads, unlocks and RSS loads can
 * refresh the views they configured. Taps on child views become UIAction objects run by
 * UIActionManager. The fragment is registered on the EventBus from onCreate until onDestroy.
 */
package com.melvarex.controllers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.melvarex.actions.OnBillingEventAction;
import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.adapters.ApplicationsPagerAdapter;
import com.melvarex.adapters.BannerPagerAdapter;
import com.melvarex.events.BillingEvent;
import com.melvarex.events.DataLoadedEvent;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.events.OverviewLoadedEvent;
import com.melvarex.events.PushActivationEvent;
import com.melvarex.events.RssFeedLoadedEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.helpers.UserFeedbackManager;
import com.melvarex.model.ALaUneEntry;
import com.melvarex.model.AnalyticTag;
import com.melvarex.model.AppParameters;
import com.melvarex.model.AssociatedApplicationsEntry;
import com.melvarex.model.BannerEntry;
import com.melvarex.model.CatalogEntry;
import com.melvarex.model.CategoryPreviewEntry;
import com.melvarex.model.HighlightEntry;
import com.melvarex.model.InfoEntry;
import com.melvarex.model.Orientation;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.RssFeedEntry;
import com.melvarex.model.RubricPreviewEntry;
import com.melvarex.model.RubricShortcutEntry;
import com.melvarex.model.SASBannerEntry;
import com.melvarex.model.SearchMode;
import com.melvarex.model.SubscriptionHighlightEntry;
import com.melvarex.model.WebLink;
import com.melvarex.model.WebLinksEntry;
import com.melvarex.utils.Utils;
import com.melvarex.views.overview.ALaUneView;
import com.melvarex.views.overview.AssociatedApplicationsView;
import com.melvarex.views.overview.BannerView;
import com.melvarex.views.overview.CatalogView;
import com.melvarex.views.overview.CategoryPreviewView;
import com.melvarex.views.overview.InfoView;
import com.melvarex.views.overview.OverviewView;
import com.melvarex.views.overview.PushNotificationView;
import com.melvarex.views.overview.RssFeedVerticalView;
import com.melvarex.views.overview.RssFeedView;
import com.melvarex.views.overview.RubricPreviewView;
import com.melvarex.views.overview.RubricShortcutsView;
import com.melvarex.views.overview.SASBannerLayout;
import com.melvarex.views.overview.SubscriptionHighlightView;
import com.melvarex.views.overview.WebLinksView;
import com.melvarex.views.widget.BannerWidget;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller of {@link OverviewView}.
 */
public class OverviewFragment extends Fragment {

    /**
     * Preference key. The push advice's close button sets it to true, and createOverviewFromData
     * then leaves the push advice out of every later build.
     */
    private static final String HIDE_PUSH_NOTIFICATION_MODULE = "hide_push_notification_module";
    /**
     * Identifier of the highlight entry that is hidden once the user owns any purchased
     * subscription. configureHighlightView compares entry identifiers with it and also uses it as
     * the banner's plain tag, and the unlock handler removes the view by that tag.
     */
    private static final String STORE_SUB_BANNER_IDENTIFIER = "highlightSubscription";

    /**
     * Shared singleton set in onCreate. It supplies the entry list for each build and the lookup
     * by identifier used by the tap callbacks.
     */
    private GenericMagDataHolder genericMagDataHolder;
    /**
     * Root view inflated in onCreateView. Every module view and spacer is appended to it, and
     * clearOverview empties it at the start of each build.
     */
    private OverviewView overviewView;

    /**
     * One delegate per rubric preview of the current build. The list is cleared at the start of
     * each build and walked by the download, data-loaded and unlock handlers.
     */
    private List<RubricPreviewModuleDelegate> rubricPreviewModuleDelegateList;
    /**
     * One delegate per category preview of the current build. It is cleared and walked in the same
     * way as the rubric preview list.
     */
    private List<CategoryPreviewModuleDelegate> categoryPreviewModuleDelegateList;
    /**
     * Holds only the delegate of the most recently built A la une entry, so with several such
     * entries only the last one gets events. It stays null until one is built, which is why the
     * handlers check it.
     */
    private ALaUneModuleDelegate aLaUneModuleDelegate;
    /**
     * Replaced each time a subscription highlight entry is configured.
     */
    private SubscriptionHighlightModuleDelegate subscriptionHighlightModuleDelegate;
    /**
     * A single delegate created in onCreate and kept for the fragment's life. Every SAS banner
     * layout of every build is added to it, and the unlock handler forwards to it.
     */
    private SASBannerModuleDelegate sasBannerModuleDelegate;
    /**
     * Delegates for RSS entries with HORIZONTAL orientation in the current build. They receive
     * RssFeedLoadedEvent and unlock events.
     */
    private List<RssFeedModuleDelegate> rssFeedModuleDelegateList;
    /**
     * Delegates for RSS entries with any other orientation. They are cleared and notified
     * alongside the horizontal list.
     */
    private List<RssFeedVerticalModuleDelegate> rssFeedVerticalModuleDelegateList;

    /**
     * True when the view is recreated after an orientation change, derived from the saved
     * "ORIENTATION" value. onViewCreated resets it after its analytics check.
     */
    private boolean rotated = false;

    /**
     * {@link OverviewView} callback implementation.
     */
    private final OverviewView.OverviewViewCallback overviewViewCallback =
            new OverviewView.OverviewViewCallback() {
        // Each header button maps to a single UIAction type with no parameters and runs it against
        // the fragment's context.
        @Override
        public void onEditorLoginButtonClicked() {
            UIActionManager.performUIAction(requireContext(),
                    new UIAction(UIAction.UIActionType.OPEN_EDITOR_SUBSCRIPTION));
        }

        @Override
        public void onSearchButtonClicked() {
            UIActionManager.performUIAction(requireContext(),
                    new UIAction(UIAction.UIActionType.OPEN_SEARCH_VIEW));
        }

        @Override
        public void onCorporateConnectionButtonClicked() {
            UIActionManager.performUIAction(requireContext(),
                    new UIAction(UIAction.UIActionType.OPEN_CORPORATE_SIGN_IN));
        }
    };

    /**
     * {@link PushNotificationView} callback implementation.
     */
    private final PushNotificationView.PushNotificationViewCallback pushNotificationViewCallback =
            new PushNotificationView.PushNotificationViewCallback() {
                @Override
                public void onCloseButtonClicked() {
                    // The flag is written before the reload, so the new fragment's
                    // createOverviewFromData reads it as true and leaves out the push advice.
                    // apply updates the in-memory preferences at once and writes to disk later.
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                            .edit()
                            .putBoolean(HIDE_PUSH_NOTIFICATION_MODULE, true)
                            .apply();
                    // The screen is rebuilt by loading a fresh OverviewFragment, but only when the
                    // host is MainActivity. Under any other host the flag takes effect at the next
                    // build.
                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.loadFragment(new OverviewFragment());
                        }
                    }
                }

                @Override
                public void onActivateButtonClicked() {
                    // Opens the settings screen, from which push notifications can be enabled.
                    UIActionManager.performUIAction(requireActivity(),
                            new UIAction(UIAction.UIActionType.OPEN_SETTINGS_VIEW));
                }
            };

    /**
     * {@link RubricShortcutsView} callback implementation.
     */
    private final RubricShortcutsView.RubricShortcutsViewCallback rubricShortcutsViewCallback =
            containerId -> {
                // The containerId given by the tapped shortcut is passed on as the "containerId"
                // parameter. The shortcuts were added from getAllShortcuts in
                // configureRubricShortcutsView.
                UIAction uiAction = new UIAction(UIAction.UIActionType
                        .OPEN_RUBRIC_VIEW);
                uiAction.addParameter("containerId", containerId);
                UIActionManager.performUIAction(
                        requireContext(),
                        uiAction
                );
            };

    /**
     * {@link BannerWidget} callback implementation.
     */
    private final BannerWidget.BannerWidgetCallback bannerWidgetCallback =
            identifier -> {
                // Returns when no entry has this identifier. The cast below then assumes the found
                // entry is a HighlightEntry, which holds for banners built by
                // configureHighlightView.
                if (genericMagDataHolder.getOverviewEntryById(identifier).isNil()) {
                    return;
                }

                HighlightEntry highlightEntry =
                        (HighlightEntry) genericMagDataHolder.getOverviewEntryById(identifier);

                // For internal web pages the highlight title is added as the "fullscreen_fragment"
                // parameter. Other action types run unchanged.
                if (highlightEntry.action.getActionType() ==
                        UIAction.UIActionType.OPEN_WEB_PAGE_INTERNALLY) {
                    highlightEntry.action.addParameter("fullscreen_fragment",
                            highlightEntry.title);
                }

                UIActionManager.performUIAction(requireActivity(),
                        highlightEntry.action);
            };

    private boolean isFirstRubricPreview = true;

    /**
     * {@link CatalogView} callback implementation.
     */
    private final CatalogView.CatalogViewCallback catalogViewCallback = identifier -> {
        // Same lookup-then-cast pattern as the banner callback, with the catalog's identifier
        // coming from the CatalogView tapped in configureCatalogView.
        if (genericMagDataHolder.getOverviewEntryById(identifier).isNil()) {
            return;
        }

        CatalogEntry catalogEntry =
                (CatalogEntry) genericMagDataHolder.getOverviewEntryById(identifier);

        if (catalogEntry != null) {
            // The catalog screen receives the title and the identifier under
            // "overview_entries_identifier", which lets it find the same entry again.
            UIAction uiAction =
                    new UIAction(UIAction.UIActionType.OPEN_CATALOG_VIEW);
            uiAction.addParameter("title", catalogEntry.title);
            uiAction.addParameter("overview_entries_identifier", identifier);
            UIActionManager.performUIAction(requireContext(), uiAction);
        }
    };

    /**
     * {@link AssociatedApplicationsView} callback implementation.
     */
    private final AssociatedApplicationsView.AssociatedApplicationsViewCallback
            associatedApplicationsViewCallback = identifier -> {
        // The identifier is ignored: the "more" button always opens the store URL outside the app.
        // configureAssociatedApplicationsView enables that button only when the URL is not empty.
        UIAction uiaction =
            new UIAction(UIAction.UIActionType.OPEN_WEB_PAGE_EXTERNALLY);
            uiaction.addParameter("action_url", AppParameters.MOZZO_STORE_URL);
            UIActionManager.performUIAction(requireActivity(), uiaction);
    };

    /**
     * {@link InfoView} callback implementation
     */
    private final InfoView.InfoViewCallback infoViewCallback = identifier -> {
        // Returns when the identifier matches no entry. Otherwise the InfoEntry's own action runs
        // without added parameters.
        if (genericMagDataHolder.getOverviewEntryById(identifier).isNil()) {
            return;
        }

        InfoEntry infoEntry =
                (InfoEntry) genericMagDataHolder.getOverviewEntryById(identifier);

        UIActionManager.performUIAction(requireActivity(), infoEntry.action);
    };

    /**
     * {@link WebLinksView} callback implementation.
     */
    private final WebLinksView.WebLinksViewCallback webLinksViewCallback =
            (identifier, webLinkIndex) -> {
                // The callback gives the entry identifier and a link position. After the nil
                // check, the position indexes getWebLinkList in the same order the links were
                // added in configureWebLinksView.
                if (genericMagDataHolder.getOverviewEntryById(identifier).isNil()) {
                    return;
                }

                WebLinksEntry webLinksEntry =
                        (WebLinksEntry) genericMagDataHolder.getOverviewEntryById(identifier);

                // The list position matches the view's link order. For example, index 0 is the
                // first WebLink added to the adapter.
                WebLink webLink = webLinksEntry.getWebLinkList().get(webLinkIndex);

                // add item label as fullscreen_fragment parameter value for later use
                if (webLink.action.getActionType() ==
                        UIAction.UIActionType.OPEN_WEB_PAGE_INTERNALLY) {
                    webLink.action.addParameter("fullscreen_fragment", webLink.label);
                }

                // The protection algorithm type is passed as text on every link's action, whatever
                // its action type, before the action runs.
                webLink.action.addParameter("protection_algorithm", webLink.protectionAlgoType.toString());
                UIActionManager.performUIAction(requireActivity(), webLink.action);
            };

    /**
     * Created in onViewCreated. The billing and unlock handlers call it, so those handlers depend
     * on the view having been created.
     */
    private OnBillingEventAction onBillingEventAction;

    /**
     * Builds the delegate lists and the single SAS delegate once per fragment instance, then
     * registers on the EventBus. onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        rubricPreviewModuleDelegateList = new ArrayList<>();
        categoryPreviewModuleDelegateList = new ArrayList<>();
        sasBannerModuleDelegate = new SASBannerModuleDelegate();
        rssFeedModuleDelegateList = new ArrayList<>();
        rssFeedVerticalModuleDelegateList = new ArrayList<>();

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of overview_layout to be an OverviewView. attachToRoot is
        // false because the fragment manager attaches the returned view.
        overviewView = (OverviewView) inflater.inflate(R.layout.overview_layout, container, false);
        overviewView.setOverviewViewCallback(overviewViewCallback);
        return overviewView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current orientation is saved so onViewCreated can tell whether the view is being
        // rebuilt after a rotation.
        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Compares the saved orientation with the current one. For example, saved portrait (1)
        // with current landscape (2) gives true, and a null bundle on first creation gives false.
        rotated = savedInstanceState != null && 
                savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onViewStateRestored, so this computation is the one the
        // analytics check below reads.
        rotated = savedInstanceState != null &&
                savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;

        // Must exist before any billing or unlock event is handled, since both handlers call it.
        onBillingEventAction = new OnBillingEventAction(requireContext());

        // The overview is built here only if the entries are already loaded (a start's first
        // load may still be filling them on another thread). Otherwise onOverviewLoaded builds it
        // when OverviewLoadedEvent arrives.
        if (genericMagDataHolder.isAppStartupCompleted() && !genericMagDataHolder.getOverviewEntries().isEmpty()) {
            this.createOverviewFromData();
        }

        // skipped after a rotation to avoid re-adding the same screen in AnalyticsManager
        if (!rotated) {
            // set the analytic screen
            AnalyticsManager.getAnalyticsManagerInstance().addScreen("ACCUEIL",
                    null, null);
        }
        // Cleared so the rotation flag affects only this one view creation.
        rotated = false;
    }

    /**
     * Event callback when overview data is loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverviewLoaded(OverviewLoadedEvent overviewLoadedEvent) {
        // Builds the screen and records the "ACCUEIL" screen every time the event arrives, with no
        // rotation check here.
        createOverviewFromData();

        AnalyticsManager.getAnalyticsManagerInstance().addScreen(
                "ACCUEIL", null, null);

        // The feedback and consent popups are offered only while the holder reports startup as not
        // completed. Later overview reloads skip them.
        if (!genericMagDataHolder.isAppStartupCompleted()) {
            processUserFeedbackInvite();
            processConsentInvite();
        }
    }

    /**
     * Launches user feedback questions, if applicable.
     */
    private void processUserFeedbackInvite() {
        // Shown as a child fragment of this one, and only when UserFeedbackManager reports
        // feedback as available.
        UserFeedbackManager userFeedbackManager = new UserFeedbackManager(requireContext());

        if (userFeedbackManager.isUserFeedbackAvailable()) {
            UserFeedbackPopup fragment = new UserFeedbackPopup();
            fragment.show(getChildFragmentManager(), "user_feedback_fragment");
        }
    }

    /**
     * Launches consent popup, if the user has not answered it yet.
     */
    private void processConsentInvite() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // The stored answer flag defaults to false, so the popup appears until that preference has
        // been set to true.
        if (sharedPreferences.getBoolean(getString(R.string.answer_cookies_advice_key_name), false)) {
            return;
        }

        ConsentPopup consentPopup = new ConsentPopup();
        consentPopup.show(getChildFragmentManager(), "user_consent_popup_fragment");
    }

    /**
     * Builds the overview from the entries held by {@link GenericMagDataHolder}.
     */
    private void createOverviewFromData() {
        // Reset so the first rubric preview of this pass is configured with first set to true.
        isFirstRubricPreview = true;
        // Header button visibility comes from AppParameters. The search button shows only when
        // SEARCH_MODE is WEB.
        overviewView.setEditorSubscriptionButtonVisible(AppParameters.EDITOR_SUBSCRIPTION_ENABLED);
        overviewView.setSearchButtonVisible(AppParameters.SEARCH_MODE == SearchMode.WEB);
        overviewView.setCorporateSignInButtonVisible(AppParameters.IS_APPLICATION_A_CORPORATE);

        // The delegate lists are emptied before the views are rebuilt. Without this, event
        // handlers would keep calling delegates whose views clearOverview removed, and each
        // rebuild would add duplicates.
        if (!rubricPreviewModuleDelegateList.isEmpty()) {
            rubricPreviewModuleDelegateList.clear();
        }

        if (!categoryPreviewModuleDelegateList.isEmpty()) {
            categoryPreviewModuleDelegateList.clear();
        }

        if (!rssFeedModuleDelegateList.isEmpty()) {
            rssFeedModuleDelegateList.clear();
        }

        if (!rssFeedVerticalModuleDelegateList.isEmpty()) {
            rssFeedVerticalModuleDelegateList.clear();
        }

        // Clearing before the loop means each entry's view is appended in holder order on an empty
        // root. Entry types with no case are skipped.
        overviewView.clearOverview();
        // Each case casts the entry to the class matching its entryType. If an entry's class did
        // not match its type, the cast would throw ClassCastException.
        for (OverviewEntry entry : genericMagDataHolder.getOverviewEntries()) {
            switch (entry.entryType) {
                case A_LA_UNE:
                    configureALaUneView((ALaUneEntry)entry);
                    break;
                case RUBRIC_SHORTCUT:
                    configureRubricShortcutsView((RubricShortcutEntry)entry);
                    break;
                case SUBSCRIPTION_HIGHLIGHT:
                    configureSubscriptionHighlightView((SubscriptionHighlightEntry)entry);
                    break;
                case RUBRIC_PREVIEW:
                    configureRubricPreviewView((RubricPreviewEntry)entry);
                    break;
                case CATEGORY_PREVIEW:
                    configureCategoryPreviewView((CategoryPreviewEntry)entry);
                    break;
                case CATALOG:
                    configureCatalogView((CatalogEntry) entry);
                    break;
                case HIGHLIGHT:
                    configureHighlightView((HighlightEntry)entry);
                    break;
                case BANNER:
                    configureBannerView((BannerEntry)entry);
                    break;
                case ASSOCIATED_APPLICATIONS:
                    configureAssociatedApplicationsView((AssociatedApplicationsEntry)entry);
                    break;
                case SAS_BANNER:
                    configureSASBannerView((SASBannerEntry)entry);
                    break;
                case RSS_FEED:
                    configureRSSFeedView((RssFeedEntry)entry);
                    break;
                case INFO:
                    configureInfoView((InfoEntry) entry);
                    break;
                case WEB_LINKS:
                    configureWebLinksView((WebLinksEntry) entry);
                    break;
                default:
                    break;
            }
        }

        // The push advice goes after all entries, so it sits at the bottom. It is added only when
        // push is disabled and the user has not closed it.
        boolean isPushSubscriptionHidden = PreferenceManager.getDefaultSharedPreferences(
                requireContext()).getBoolean(HIDE_PUSH_NOTIFICATION_MODULE, false);

        if (AppParameters.PUSH_DISABLED && !isPushSubscriptionHidden) {
            addPushActivationAdvice();
        }

        // A trailing space is added only for more than one entry. For example, a lone INFO entry
        // gets none, and configureInfoView centers it instead.
        if (genericMagDataHolder.getOverviewEntries().size() > 1) {
            overviewView.addSpaceBetweenViews();
        }
    }

    /**
     * The advice view is tagged with the description string, so onPushActivationEventReceived can
     * remove it by the same tag. Its callback is attached after it is added.
     */
    private void addPushActivationAdvice() {
        overviewView.addSpaceBetweenViews();
        PushNotificationView pushNotificationView = new PushNotificationView(requireActivity());
        pushNotificationView.setTag(getString(R.string.activate_push_description));
        overviewView.addSpaceBetweenViews();
        overviewView.addChildView(pushNotificationView);
        pushNotificationView.setPushNotificationViewCallback(pushNotificationViewCallback);
    }

    private void configureALaUneView(ALaUneEntry aLaUneEntry) {

        // The view is added first so its position follows entry order. The delegate then fills it,
        // and is stored so download and data-loaded events reach it.
        ALaUneView aLaUneView = new ALaUneView(requireContext());

        overviewView.addChildView(aLaUneView);

        aLaUneModuleDelegate = new ALaUneModuleDelegate(requireContext());
        aLaUneModuleDelegate.configureALaUneView(aLaUneEntry, aLaUneView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockContentEventReceived(UnlockContentEvent unlockContentEvent) {
        // The store banner is removed on unlock only while the fragment is resumed. Otherwise it
        // stays until the next build, where configureHighlightView skips it.
        if(isResumed() && hasStoreSubscription()) {
            overviewView.removeChildViewWithTag(STORE_SUB_BANNER_IDENTIFIER);
        }

        // The cast assumes the host is MainActivity. The progress message is dismissed only when
        // resumed and no dialog is shown there.
        if (isResumed() && !((MainActivity) requireActivity()).isFragmentDialogShown()) {
            onBillingEventAction.dismissProgressMessageIfAny();
        }

        // Covers are refreshed on every delegate of the current build, whether or not the fragment
        // is resumed.
        for (RubricPreviewModuleDelegate module : rubricPreviewModuleDelegateList) {
            module.refreshCovers();
        }
        for (CategoryPreviewModuleDelegate module : categoryPreviewModuleDelegateList) {
            module.refreshCovers();
        }

        sasBannerModuleDelegate.handleUnlockContentEvent();

        for (RssFeedModuleDelegate moduleDelegate : rssFeedModuleDelegateList) {
            moduleDelegate.handleUnlockContentEvent();
        }

        for (RssFeedVerticalModuleDelegate moduleDelegate : rssFeedVerticalModuleDelegateList) {
            moduleDelegate.handleUnlockContentEvent();
        }

        if (AppParameters.CLOSE_LOGIN_VIEW_AFTER_SIGN_IN) {
            // close the editor subscription screen
            Utils.closeEditorSubscriptionScreen(requireActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingEventReceived(BillingEvent billingEvent) {
        // Billing events are handled only while resumed and when MainActivity shows no dialog. The
        // handler receives overviewView as the view to act on.
        if (isResumed() && !((MainActivity) requireActivity()).isFragmentDialogShown()) {
            onBillingEventAction.handleBillingEvent(billingEvent, overviewView);
        }
    }

    private void configureRubricShortcutsView(RubricShortcutEntry rubricShortcutEntry) {
        overviewView.addSpaceBetweenViews();
        RubricShortcutsView rubricShortcutsView = new RubricShortcutsView(
                requireContext());

        // Each shortcut map entry becomes one link, with the key and the value as the first two
        // arguments. Link order follows the map's iteration order.
        for (Map.Entry<String, String> entry: rubricShortcutEntry.getAllShortcuts().entrySet()) {
            rubricShortcutsView.addLink(entry.getKey(), entry.getValue(), null);
        }

        overviewView.addChildView(rubricShortcutsView);
        rubricShortcutsView.setRubricShortcutsViewCallback(rubricShortcutsViewCallback);
    }

    private void configureSubscriptionHighlightView(
            SubscriptionHighlightEntry subscriptionHighlightEntry) {
        overviewView.addSpaceBetweenViews();

        SubscriptionHighlightView subscriptionHighlightView =
                new SubscriptionHighlightView(requireActivity());

        subscriptionHighlightModuleDelegate = new SubscriptionHighlightModuleDelegate(
                requireActivity());
        subscriptionHighlightModuleDelegate.configureSubscriptionHighlightView(
                subscriptionHighlightEntry, subscriptionHighlightView);

        overviewView.addChildView(subscriptionHighlightView);

    }

    private void configureHighlightView(HighlightEntry highlightEntry) {
        // The store-subscription banner is left out of the build, spacer included, when the user
        // already owns a subscription.
        if (TextUtils.equals(highlightEntry.identifier, STORE_SUB_BANNER_IDENTIFIER)
                && hasStoreSubscription()) {
            return;
        }

        overviewView.addSpaceBetweenViews();

        BannerWidget.BannerWidgetAdapter adapter = new BannerWidget.BannerWidgetAdapter();

        adapter.text = highlightEntry.title;
        adapter.buttonTitle = highlightEntry.buttonTitle;
        adapter.iconURL = highlightEntry.iconUrl;
        adapter.textColor = highlightEntry.titleColor;
        adapter.backgroundColor = highlightEntry.backgroundColor;
        adapter.backgroundURL = highlightEntry.backgroundURL;

        BannerWidget bannerWidget = new BannerWidget(requireContext());
        // The identifier is set twice: once under the view_tag_key key, and once as the plain tag
        // matched when the unlock handler removes the store banner.
        bannerWidget.setTag(R.string.view_tag_key, highlightEntry.identifier);
        bannerWidget.setTag(highlightEntry.identifier);
        bannerWidget.fillViewWithData(adapter);
        overviewView.addChildView(bannerWidget);

        // The widget reports its identifier, and bannerWidgetCallback resolves it back to this
        // HighlightEntry.
        bannerWidget.setBannerWidgetCallback(bannerWidgetCallback);
    }

    /**
     * True when SecureDataHandler lists at least one purchased subscription.
     */
    private boolean hasStoreSubscription() {
        SecureDataHandler secureDataHandler = SecureDataHandler.getSecureDataHandler();
        return !secureDataHandler.getAllPurchasedSubscriptions().isEmpty();
    }

    private void configureRubricPreviewView(RubricPreviewEntry previewEntry) {
        overviewView.addSpaceBetweenViews();

        RubricPreviewView rubricPreviewView = new RubricPreviewView(requireActivity());
        // The view is added now to fix its place in the order. Its content is filled later by the
        // posted runnable.
        overviewView.addChildView(rubricPreviewView);

        RubricPreviewModuleDelegate rubricPreviewModuleDelegate =
                new RubricPreviewModuleDelegate(requireContext());
        rubricPreviewModuleDelegateList.add(rubricPreviewModuleDelegate);

        // The flag is copied before posting, because the field becomes false before the runnable
        // runs. With two rubric previews, the first captures true and the second false.
        final boolean first = isFirstRubricPreview;
        overviewView.post(() -> rubricPreviewModuleDelegate.configureRubricPreviewView(
                previewEntry, rubricPreviewView, first)
        );
        isFirstRubricPreview = false;
    }


    private void configureCategoryPreviewView(CategoryPreviewEntry previewEntry) {
        overviewView.addSpaceBetweenViews();

        CategoryPreviewView categoryPreviewView = new CategoryPreviewView(requireActivity());
        overviewView.addChildView(categoryPreviewView);

        CategoryPreviewModuleDelegate categoryPreviewModuleDelegate =
                new CategoryPreviewModuleDelegate(requireContext());
        categoryPreviewModuleDelegateList.add(categoryPreviewModuleDelegate);

        // Category previews read the flag but never clear it. A category preview built before any
        // rubric preview gets true, and so does every category preview until a rubric preview
        // clears the flag.
        final boolean first = isFirstRubricPreview;
        overviewView.post(() -> categoryPreviewModuleDelegate.configureCategoryPreviewView(
                previewEntry, categoryPreviewView, first)
        );
    }

    private void configureCatalogView(CatalogEntry catalogEntry) {
        overviewView.addSpaceBetweenViews();

        CatalogView catalogView = new CatalogView(requireActivity());
        catalogView.setTag(R.string.view_tag_key, catalogEntry.identifier);
        // Filled with the whole CatalogEntry and tagged with its identifier, which
        // catalogViewCallback uses to look the entry up again.
        catalogView.fillViewWithData(catalogEntry);

        overviewView.addChildView(catalogView);
        catalogView.setCatalogViewCallback(catalogViewCallback);
    }

    /**
     * MAIN_ORDERED queues the event on the main thread even when it is posted from there, so this
     * handler runs after the poster's current call returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onIssueDownloadEventReceived(IssueDownloadEvent issueDownloadEvent) {
        // The A la une delegate is null until an A la une entry has been built.
        if(aLaUneModuleDelegate != null) {
            aLaUneModuleDelegate.handleDownloadEvent(issueDownloadEvent);
        }

        for (RubricPreviewModuleDelegate module : rubricPreviewModuleDelegateList) {
            module.handleDownloadEvent(issueDownloadEvent);
        }
        for (CategoryPreviewModuleDelegate module : categoryPreviewModuleDelegateList) {
            module.handleDownloadEvent(issueDownloadEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataLoaded(DataLoadedEvent dataLoadedEvent) {
        // Refreshes the A la une module and every preview delegate's covers after DataLoadedEvent.
        if(aLaUneModuleDelegate != null) {
            aLaUneModuleDelegate.refreshALaUne();
        }

        for (RubricPreviewModuleDelegate module : rubricPreviewModuleDelegateList) {
            module.refreshCovers();
        }
        for (CategoryPreviewModuleDelegate module : categoryPreviewModuleDelegateList) {
            module.refreshCovers();
        }
    }

    private void configureBannerView(BannerEntry bannerEntry) {
        overviewView.addSpaceBetweenViews();

        BannerView bannerView = new BannerView(requireActivity());
        bannerView.setTag(R.string.view_tag_key, bannerEntry.identifier);

        // Pages are managed by the child fragment manager, which ties their fragments to this
        // fragment's lifecycle.
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getChildFragmentManager());
        bannerPagerAdapter.setImagesList(bannerEntry.getBannerImageList());
        bannerPagerAdapter.setBannerImageClickListener(bannerImage -> {
            UIActionManager.performUIAction(requireActivity(), bannerImage.getAction());
        });

        bannerView.getViewPager().setAdapter(bannerPagerAdapter);
        // Seconds are converted to milliseconds, for example 5 becomes 5000. The long literal
        // keeps the product out of int arithmetic.
        bannerView.createDotsIfAny(
                bannerEntry.getBannerImageList().size(),
                bannerEntry.autoScrollPeriodInSeconds * 1000L);

        overviewView.addChildView(bannerView);
    }

    private void configureAssociatedApplicationsView(AssociatedApplicationsEntry entry) {
        overviewView.addSpaceBetweenViews();

        AssociatedApplicationsView.AssociatedApplicationsViewAdapter adapter =
                new AssociatedApplicationsView.AssociatedApplicationsViewAdapter();
        adapter.title = entry.title;
        // The "more" button is shown only when the store URL is not empty, which matches the fixed
        // target used by associatedApplicationsViewCallback.
        adapter.isMoreButtonEnabled = !Utils.isEmptyString(AppParameters.MOZZO_STORE_URL);
        adapter.dotsCount = entry.getAssociatedApplicationList().size();

        AssociatedApplicationsView associatedApplicationsView =
                new AssociatedApplicationsView(requireContext());

        ApplicationsPagerAdapter associatedApplicationPagerAdapter =
                new ApplicationsPagerAdapter(getChildFragmentManager());
        associatedApplicationPagerAdapter.setAssociatedApplicationsList(
                entry.getAssociatedApplicationList());
        // A tap runs the application's action, then sends an analytics tag carrying that action's
        // "action_url" parameter.
        associatedApplicationPagerAdapter.setAssociatedApplicationClickListener(application -> {
            UIActionManager.performUIAction(requireContext(), application.action);
            // Add analytic tag if associated application is open
            AnalyticTag event = AnalyticTag.newInstance("application_associée_ouverte");
            event.addParameter("url", application.action.getParameterValue("action_url"));
            AnalyticsManager.getAnalyticsManagerInstance().sendTag(event);
        });

        associatedApplicationsView.getViewPager().setAdapter(associatedApplicationPagerAdapter);
        associatedApplicationsView.fillViewWithData(adapter);
        associatedApplicationsView.setTag(R.string.view_tag_key, entry.identifier);

        overviewView.addChildView(associatedApplicationsView);

        associatedApplicationsView.setAssociatedApplicationsViewCallback(associatedApplicationsViewCallback);
    }

    private void configureSASBannerView(SASBannerEntry sasBannerEntry) {

        // When the delegate reports SAS as hidden for subscribers, the entry adds nothing, not
        // even a spacer.
        if (sasBannerModuleDelegate.isSASHiddenForSubscribers()) {
            return;
        }

        overviewView.addSpaceBetweenViews();

        SASBannerLayout sasBannerLayout = new SASBannerLayout(requireContext());

        // The layout is registered with the shared delegate before it is filled, so a later unlock
        // event reaches it through handleUnlockContentEvent.
        sasBannerModuleDelegate.addSASBanner(sasBannerLayout);
        sasBannerLayout.fillViewWithData(
                AppParameters.SAS_SITE_ID,
                sasBannerEntry.pageId,
                sasBannerEntry.formatId);

        overviewView.addChildView(sasBannerLayout);
    }

    private void configureRSSFeedView(RssFeedEntry rssFeedEntry) {
        overviewView.addSpaceBetweenViews();
        // HORIZONTAL builds an RssFeedView. Any other orientation builds a vertical view with its
        // own delegate list.
        if (rssFeedEntry.orientation == Orientation.HORIZONTAL){
            RssFeedView rssFeedView = new RssFeedView(requireContext());
            overviewView.addChildView(rssFeedView);
            RssFeedModuleDelegate rssFeedModuleDelegate = new RssFeedModuleDelegate(rssFeedView);
            rssFeedModuleDelegateList.add(rssFeedModuleDelegate);

            // Configuration is posted to run after the current build pass. Each delegate is
            // already listed, so a feed-loaded event arriving meanwhile still reaches it.
            overviewView.post(() -> rssFeedModuleDelegate.configureRSSFeedView(rssFeedView, rssFeedEntry));
        } else {
            RssFeedVerticalView rssFeedVerticalView = new RssFeedVerticalView(requireContext());
            overviewView.addChildView(rssFeedVerticalView);
            RssFeedVerticalModuleDelegate rssFeedModuleDelegate = new RssFeedVerticalModuleDelegate(rssFeedVerticalView);
            rssFeedVerticalModuleDelegateList.add(rssFeedModuleDelegate);

            overviewView.post(() -> rssFeedModuleDelegate.configureRSSFeedView(rssFeedVerticalView, rssFeedEntry));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssFeedLoaded(RssFeedLoadedEvent rssFeedLoadedEvent) {
        // Every RSS delegate of the current build gets the event, in both orientations.
        for (RssFeedModuleDelegate module : rssFeedModuleDelegateList) {
            module.handleRssFeedLoadedEvent(rssFeedLoadedEvent);
        }

        for (RssFeedVerticalModuleDelegate moduleDelegate : rssFeedVerticalModuleDelegateList) {
            moduleDelegate.handleRssFeedLoadedEvent(rssFeedLoadedEvent);
        }
    }

    private void configureInfoView(InfoEntry infoEntry) {
        overviewView.addSpaceBetweenViews();

        InfoView.InfoViewAdapter adapter = new InfoView.InfoViewAdapter();
        adapter.description = infoEntry.description;
        adapter.buttonTitle = infoEntry.buttonTitle;
        adapter.backgroundURL = infoEntry.backgroundURL;

        InfoView infoView = new InfoView(requireContext());
        infoView.fillViewWithData(adapter);
        // Tagged with its identifier, which infoViewCallback resolves back to this InfoEntry when
        // the button is tapped.
        infoView.setTag(R.string.view_tag_key, infoEntry.identifier);

        overviewView.addChildView(infoView);

        // When the whole overview is this single entry, its content is centered.
        if (genericMagDataHolder.getOverviewEntries().size() == 1) {
            overviewView.centerContent();
        }

        infoView.setInfoViewCallback(infoViewCallback);
    }

    private void configureWebLinksView(WebLinksEntry webLinksEntry) {
        overviewView.addSpaceBetweenViews();

        WebLinksView.WebLinksViewAdapter adapter = new WebLinksView.WebLinksViewAdapter();
        adapter.title = webLinksEntry.title;

        // Icons and labels are added in list order, so the index reported by the view maps
        // straight back into getWebLinkList.
        for (WebLink currentItem : webLinksEntry.getWebLinkList()) {
            adapter.addWebLink(currentItem.iconURL, currentItem.label);
        }

        WebLinksView webLinksView = new WebLinksView(requireContext());
        webLinksView.fillViewWithData(adapter);
        // Tagged with the entry identifier, which webLinksViewCallback uses with the link index to
        // find the tapped WebLink.
        webLinksView.setTag(R.string.view_tag_key, webLinksEntry.identifier);

        overviewView.addChildView(webLinksView);
        webLinksView.setWebLinksViewCallback(webLinksViewCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushActivationEventReceived(PushActivationEvent pushActivationEvent) {
        // When push is not disabled, the advice view is removed using the same tag that
        // addPushActivationAdvice set.
        if (!AppParameters.PUSH_DISABLED) {
            overviewView.removeChildViewWithTag(getString(R.string.activate_push_description));
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. Without it, the EventBus would keep a reference to
        // this fragment and keep delivering events to it after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

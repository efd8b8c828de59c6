/*
 * Shows one issue's details and lets the user read, download, cancel, buy, preview, share or
 * subscribe from them. onCreate reads the arguments, looks up the issue, its rubric and an
 * optional category in the shared data holder, and registers on the EventBus until onDestroy.
 * onViewCreated starts the price query and cover download, then builds a flat list of view
 * adapters: the header, the supplements title and supplements, a "more editions" title, then
 * suggestions. That list is kept index-aligned with issueList, where empty Issue objects stand in
 * for the title rows. Price, unlock, billing and download events patch entries in place or rebuild
 * the whole list, and the header, cover-layer and layout callbacks route taps to reader, download
 * manager, billing and other screens.
 */
package com.melvarex.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.melvarex.actions.DownloadIssueAction;
import com.melvarex.actions.MonitoringManager;
import com.melvarex.actions.OnBillingEventAction;
import com.melvarex.actions.ReadIssueAction;
import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.events.BillingEvent;
import com.melvarex.events.DataLoadedEvent;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.events.QueryPriceResultEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.helpers.DownloadEventVisitor;
import com.melvarex.helpers.DownloadManager;
import com.melvarex.helpers.IssueBinderVisitor;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.helpers.MaterialDialog;
import com.melvarex.helpers.SecureDataHandler;
import com.melvarex.helpers.WorkerFragment;
import com.melvarex.model.AnalyticTag;
import com.melvarex.model.AppParameters;
import com.melvarex.model.EditorSubscription;
import com.melvarex.model.Issue;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.melvarex.model.StoreSubscription;
import com.melvarex.utils.ImageFetcher;
import com.melvarex.utils.Utils;
import com.melvarex.views.cover.CoverLayerView;
import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.cover.IssueDetailsHeaderView;
import com.melvarex.views.cover.IssueDetailsLayout;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the details of an {@link Issue}.
 */
public class IssueDetailsFragment extends Fragment {

    /**
     * The displayed issue, found by contentId in onCreate; download checks compare it by reference
     * with the download manager's current issue.
     */
    private Issue issue;
    private IssueRubric issueRubric;
    /**
     * Set only when a category id is passed and resolves to a non-nil category; otherwise null,
     * and the rubric drives suggestions and colors.
     */
    private IssueCategory issueCategory;
    private GenericMagDataHolder genericMagDataHolder;
    private WorkerFragment workerFragment;
    private SecureDataHandler secureDataHandler;
    private DownloadManager downloadManager;
    private LocalStorageManager localStorageManager;
    private OnBillingEventAction onBillingEventAction;
    /**
     * Extract thumbnails built by configureExtractsList from the issue's extract pages and handed
     * to the slideshow by the extract button.
     */
    private List<ExtractsSlideshowFragment.IssueExtract> extractList;
    /**
     * Parallel to issueDetailsLayout's adapter list: entry i is the Issue behind adapter i, with
     * empty Issue placeholders for title rows, so click and download handlers can use an adapter
     * index directly.
     */
    private List<Issue> issueList;
    /**
     * Source of suggestion issues for the category or rubric, loaded page by page as the user
     * scrolls to the bottom.
     */
    private ContentsListLoader contentsListLoader;
    /**
     * Raw JSON from the "action_json" argument; parsed into reader extras only when the issue is
     * opened for reading.
     */
    private String readerExtraParams;
    /**
     * Optional color as a decimal integer string; when non-empty it overrides rubric and category
     * colors and is passed on to detail views opened from here.
     */
    private String color;
    private IssueDetailsLayout issueDetailsLayout;
    /**
     * Created in downloadIssueCover; the share button attaches its cached cover file when one
     * exists.
     */
    private ImageFetcher imageFetcher;

    /**
     * Returns a new instance of this fragment for the given contentId.
     */
    public static IssueDetailsFragment newInstance(String contentId, String readerParams, String categoryId, String color) {
        // Values travel in the arguments bundle so the framework can recreate the fragment;
        // onCreate reads them back with the same four keys.
        IssueDetailsFragment issueDetailsViewFragment = new IssueDetailsFragment();
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        args.putString("action_json", readerParams);
        args.putString("categoryId", categoryId);
        args.putString("color", color);
        issueDetailsViewFragment.setArguments(args);
        return issueDetailsViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not just while the view exists; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        String contentId = requireArguments().getString("contentId");
        readerExtraParams = requireArguments().getString("action_json");
        String categoryId = requireArguments().getString("categoryId");
        color = requireArguments().getString("color");

        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        workerFragment = WorkerFragment.getWorkerFragment();
        secureDataHandler = SecureDataHandler.getSecureDataHandler();
        downloadManager = DownloadManager.getDownloadManager();
        localStorageManager = LocalStorageManager.getLocalStorageManagerSharedInstance();
        onBillingEventAction = new OnBillingEventAction(requireActivity());

        // The content id must match an issue in the data holder, since its contentId is read on
        // the next line.
        issue = genericMagDataHolder.getIssueByContentId(contentId);
        issueRubric = genericMagDataHolder.getRubricForContentId(issue.contentId);
        // With a known category, suggestions are loaded from that category. Otherwise they come
        // from the issue's rubric.
        if(categoryId != null && !genericMagDataHolder.getCategoryById(categoryId).isNil()){
            issueCategory = genericMagDataHolder.getCategoryById(categoryId);
            contentsListLoader = new ContentsListLoader(requireContext(), issueCategory.getCategoryId());
        } else {
            contentsListLoader = new ContentsListLoader(requireContext(), issueRubric.getRubricId());
        }

        // Both lists start empty; configureExtractsList and generateViewAdapters fill them once
        // the view exists.
        extractList = new ArrayList<>();
        issueList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout callback is set before returning so item clicks and scroll-bottom
        // notifications reach issueDetailsLayoutCallback.
        issueDetailsLayout = (IssueDetailsLayout) inflater.inflate(R.layout.issue_details_layout, container, false);
        issueDetailsLayout.setIssueDetailsLayoutCallback(issueDetailsLayoutCallback);
        return issueDetailsLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A price is requested only for purchasable issues; the answer comes back later as a
        // QueryPriceResultEvent and replaces the "..." title.
        if(!issue.isNotPurchasable) {
            workerFragment.queryPriceForIssues(issue.productId);
        }
        // The cover fetcher is created here so the share button can find the cached cover file
        // later.
        downloadIssueCover();
        // The header callback, adapters and first full view update run in this order so the
        // header's buttons are wired and populated when first drawn.
        issueDetailsLayout.setHeaderViewCallback(headerViewCallback);
        generateViewAdapters();
        issueDetailsLayout.updateAllViews();
        configureExtractsList();
        // Opening the screen sends one analytic tag with the issue's name and ids.
        sendAnalyticTag("fiche_édition_ouverte");
    }

    /**
     * Downloads the issue cover.
     */
    private void downloadIssueCover(){
        imageFetcher = new ImageFetcher(requireActivity(), issue.coverURL, issue.coverTimestamp, Bitmap.CompressFormat.JPEG);
        // The network is hit only when the cover is not already stored by the fetcher.
        if(!imageFetcher.isImageDownloaded()) imageFetcher.loadImage();
    }

    /**
     * Generates and updates the issue view adapters.
     */
    private void generateViewAdapters(){
        // Both lists are cleared together so a rebuild after an unlock restarts them aligned from
        // index 0.
        if(!issueDetailsLayout.getViewAdaptersList().isEmpty()) issueDetailsLayout.getViewAdaptersList().clear();
        if(!issueList.isEmpty()) issueList.clear();

        IssueDetailsHeaderView.HeaderViewAdapter headerViewAdapter = new IssueDetailsHeaderView.HeaderViewAdapter();
        headerViewAdapter.coverUrl = issue.coverHDURL;
        headerViewAdapter.coverTimestamp = issue.coverTimestamp;
        headerViewAdapter.placeHolderUrl = issue.coverURL;
        headerViewAdapter.coverSpareUrl = issue.coverSpareURL;
        // The cover layer adapter reflects the issue's current download state; the callback is
        // attached so its stop and restart buttons reach the download manager.
        headerViewAdapter.coverLayerViewAdapter = new IssueBinderVisitor(issue).getAdapterForCoverLayerView();
        headerViewAdapter.coverLayerViewAdapter.coverLayerViewCallback = coverLayerViewCallback;
        headerViewAdapter.title = issue.issueName;
        headerViewAdapter.date = Utils.timestampToDateString(issue.publicationTimestamp);
        headerViewAdapter.enrichmentAvailable = issue.hasEnrichment;
        headerViewAdapter.reflowAvailable = issue.hasReflow;
        headerViewAdapter.extractAvailable = !issue.getExtractPagesList().isEmpty();
        headerViewAdapter.tableOfContentsAvailable = issue.hasTableOfContents;
        // For example an owned issue already on storage gets the read title, while an unowned,
        // non-purchasable issue gets an empty title, which hides the button through
        // mainActionAvailable.
        headerViewAdapter.mainAction = resolveMainButtonTitle();
        headerViewAdapter.mainActionAvailable = !Utils.isEmptyString(headerViewAdapter.mainAction);
        headerViewAdapter.subscriptionAvailable = resolveSubscriptionButtonVisibility();
        headerViewAdapter.signInAvailable = resolveSignInButtonVisibility();
        // Color precedence is the explicit color argument, then a valid category's color, then the
        // rubric's color; Integer.valueOf throws NumberFormatException on a non-numeric string.
        if(color != null && !color.isEmpty()){
            headerViewAdapter.actionButtonsColor = Integer.valueOf(color);
        } else {
            headerViewAdapter.actionButtonsColor = issueRubric.getColor();
            if(issueCategory != null && !issueCategory.isNil()) {
                headerViewAdapter.actionButtonsColor = issueCategory.getColor();
            }
        }
        headerViewAdapter.accessibilityDescription = buildAccessibilityDescription();
        // The header adapter sits at index 0 with the issue at issueList index 0;
        // refreshMainButtonTitle and the download handler rely on that slot.
        issueDetailsLayout.getViewAdaptersList().add(headerViewAdapter);
        issueList.add(issue);

        // A plural title row precedes the supplements, with a placeholder issue. With two
        // supplements the rows become header 0, title 1, supplements 2 and 3.
        if(!issue.getSupplementsList().isEmpty()){
            issueDetailsLayout.getViewAdaptersList().add(getResources().getQuantityString(R.plurals.associated_supplements, issue.getSupplementsList().size()));
            issueList.add(new Issue());
        }

        for (Issue supplement : issue.getSupplementsList()) {
            IssueCoverView.IssueCoverViewAdapter issueCoverViewAdapter = generateIssueCoverViewAdapter(supplement);
            issueCoverViewAdapter.coverLayerViewAdapter.coverLayerViewCallback = coverLayerViewCallback;
            issueDetailsLayout.getViewAdaptersList().add(issueCoverViewAdapter);
            issueList.add(supplement);
        }

        // Without a valid category the rubric's issue count decides the "more editions" row,
        // otherwise the category's; it appears only for counts above one.
        if(issueCategory == null || issueCategory.isNil()) {
            if(issueRubric.getIssueCount() > 1){
                issueDetailsLayout.getViewAdaptersList().add(getString(R.string.more_edition));
                issueList.add(new Issue());
            }
        } else if(issueCategory.getIssueCount() > 1){
            issueDetailsLayout.getViewAdaptersList().add(getString(R.string.more_edition));
            issueList.add(new Issue());
        }

        // The loader's list is refreshed and any issues not already shown are appended after the
        // fixed rows.
        contentsListLoader.updateIssueList();
        addLoadedSuggestions();
    }

    /**
     * Resolves the title of the main action button: the download state title if the issue is owned,
     * an empty string if the issue cannot be purchased, otherwise the purchase price or "..." while it is unknown.
     */
    private String resolveMainButtonTitle(){
        // Ownership is checked first, so an owned issue never shows a price even when it has a
        // product id.
        String downloadedIssueTitle = getMainButtonTitleIfIssueDownloaded();
        if(!Utils.isEmptyString(downloadedIssueTitle)) return downloadedIssueTitle;
        if(issue.isNotPurchasable) return "";
        String productPrice = secureDataHandler.getPriceForProductId(issue.productId);
        // "..." marks a price not fetched yet; onQueryPriceResultEventReceived replaces it once
        // the query answers.
        if(Utils.isEmptyString(productPrice)) return "...";
        return getString(R.string.purchase, productPrice);
    }

    /**
     * Configures the extracts list with URL for the high density thumbnails display and the low density thumbnails request.
     */
    private void configureExtractsList(){
        if(!extractList.isEmpty()) extractList.clear();
        // Extract page numbers are 1-based while the thumbnail helpers take 0-based indexes, so
        // page 3 maps to index 2.
        for (Integer pageNumber : issue.getExtractPagesList()) {
            int pageIndex = pageNumber - 1;
            String extractHdURL = Utils.getHDThumbUrlForIssueAtPageIndex(issue, pageIndex);
            String extractSmallURL = Utils.getSmallThumbUrlForIssueAtPageIndex(issue, pageIndex);
            ExtractsSlideshowFragment.IssueExtract issueExtract = new ExtractsSlideshowFragment.IssueExtract(extractHdURL, extractSmallURL);
            extractList.add(issueExtract);
        }
    }

    /**
     * Retrieves the price for the current issue and update the view adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryPriceResultEventReceived(QueryPriceResultEvent event){
        // Owned issues keep their read or download title, and an issue that can't be bought its
        // empty one, so a price result must not overwrite them.
        if(!secureDataHandler.isIssueOwned(issue) && !issue.isNotPurchasable && event.areNewDataAvailable()){
            // The price may still be missing after a fresh result, in which case the unavailable
            // text is shown rather than "...".
            String issuePrice = resolveIssuePriceString();
            refreshMainButtonTitle(issuePrice);
        }
    }

    /**
     * Resolves the price string for {@link #issue} if a valid price has been fetched.
     * @return A {@link String} containing the issue {@link #issue} price or a message to
     * indicate that product informations are currently unavailable.
     */
    private String resolveIssuePriceString(){
        String productPrice = secureDataHandler.getPriceForProductId(issue.productId);
        if(Utils.isEmptyString(productPrice)){
            // A missing price after the query is reported as a billing error carrying the product
            // id.
            MonitoringManager.sendMonitoringMessage(requireContext(), MonitoringManager.MonitoringActionType.BILLING_ERROR, issue.productId);
            return getString(R.string.unavailable);
        } else {
            return getString(R.string.purchase, productPrice);
        }
    }

    /**
     * Updates the main action button title of the header view.
     * @param message The new message to display.
     */
    private void refreshMainButtonTitle(@NonNull String message){
        // The header adapter is expected at index 0. Updating the adapter makes later rebinds show
        // the new text, and the live header view, when bound, is updated at once.
        IssueDetailsHeaderView.HeaderViewAdapter issueViewAdapter = (IssueDetailsHeaderView.HeaderViewAdapter) issueDetailsLayout.getViewAdaptersList().get(0);
        issueViewAdapter.mainAction = message;
        if(issueDetailsLayout.getHeaderView() != null){
            issueDetailsLayout.getHeaderView().setMainActionText(issueViewAdapter.mainAction);
        }
    }

    /**
     * Invoked by the {@link org.greenrobot.eventbus.EventBus} once an edition has been unlocked.
     * The view adapters are regenerated and all views are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUnlockContentEventReceived(UnlockContentEvent event){
        // The progress message is dismissed only while this fragment is resumed.
        if(isResumed()) {
            onBillingEventAction.dismissProgressMessageIfAny();
        }
        if(AppParameters.CLOSE_LOGIN_VIEW_AFTER_SIGN_IN) Utils.closeEditorSubscriptionScreen(requireActivity());
        // Ownership changes the main title, subscription and sign-in visibility, supplement locks
        // and the accessibility text, so every adapter is rebuilt and every view refreshed.
        generateViewAdapters();
        issueDetailsLayout.updateAllViews();
    }

    /**
     * Invoked by the event bus once a billing event occurs.
     * @param event The billing event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingEventReceived(BillingEvent event) {
        // Billing events arriving while the fragment is not resumed are ignored here.
        if (isResumed()) {
            onBillingEventAction.handleBillingEvent(event, issueDetailsLayout);
        }
    }

    /**
     * Invoked by the event bus when the download state of an {@link Issue} changes.
     * The corresponding cover view is updated with the download progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onIssueDownloadEventReceived(IssueDownloadEvent event){
        // Two cases: the event is about the displayed issue, shown in the header at index 0, or
        // about another issue looked up in issueList.
        if(TextUtils.equals(event.getIssueContentId(), issue.contentId)){
            // While RUNNING the title stays as it is; on any other state it is recomputed, for
            // example an owned issue that finished and is stored switches to the read title.
            if(event.getDownloadState() != IssueDownloadEvent.DownloadState.RUNNING){
                refreshMainButtonTitle(getMainButtonTitleIfIssueDownloaded());
            }

            // A fresh cover layer adapter for the issue's current state replaces the header's, so
            // a later rebind shows it too.
            IssueCoverView.IssueCoverViewAdapter issueCoverViewAdapter = generateIssueCoverViewAdapter(issue);
            issueCoverViewAdapter.coverLayerViewAdapter.coverLayerViewCallback = coverLayerViewCallback;
            ((IssueDetailsHeaderView.HeaderViewAdapter) issueDetailsLayout.getViewAdaptersList().get(0)).coverLayerViewAdapter = issueCoverViewAdapter.coverLayerViewAdapter;
            // With no bound header view the layout refreshes index 0; otherwise the visitor
            // applies the event straight to the live cover layer.
            if(issueDetailsLayout.getHeaderView() == null){
                issueDetailsLayout.refreshCoverAtIndex(0);
            } else {
                DownloadEventVisitor downloadDisplayVisitor = new DownloadEventVisitor(event);
                downloadDisplayVisitor.visit(issueDetailsLayout.getHeaderView().getCoverLayerView());
            }
        } else {
            // Linear search by contentId; the first matching index wins, and TextUtils.equals
            // handles null ids.
            int supplementPosition = -1;
            int currentIssuePosition = 0;
            while (currentIssuePosition < issueList.size()){
                if(TextUtils.equals(event.getIssueContentId(), issueList.get(currentIssuePosition).contentId)){
                    supplementPosition = currentIssuePosition;
                    break;
                }
                currentIssuePosition++;
            }
            // An index of -1 means the issue is not listed here, and the event is ignored.
            if(supplementPosition >= 0){
                Issue supplement = issueList.get(supplementPosition);

                IssueCoverView.IssueCoverViewAdapter issueCoverViewAdapter = generateIssueCoverViewAdapter(supplement);
                // Only this issue's own supplements get the stop and restart callback; suggestion
                // covers are rebuilt without it.
                if(issue.getSupplementsList().contains(supplement)){
                    issueCoverViewAdapter.coverLayerViewAdapter.coverLayerViewCallback = coverLayerViewCallback;
                }
                // Replacing the adapter at the same position keeps adapters and issueList aligned.
                issueDetailsLayout.getViewAdaptersList().set(supplementPosition, issueCoverViewAdapter);

                // A null cover view means the row is not bound, so the layout refreshes that
                // index; otherwise the visitor updates the bound view.
                IssueCoverView issueCoverView = issueDetailsLayout.getIssueCoverViewAtIndex(supplementPosition);
                if(issueCoverView == null){
                    issueDetailsLayout.refreshCoverAtIndex(supplementPosition);
                }
                else {
                    DownloadEventVisitor downloadDisplayVisitor = new DownloadEventVisitor(event);
                    downloadDisplayVisitor.visit(issueCoverView);
                }
            }
        }
    }

    /**
     * Returns a description of the current state for the edition.
     * @return A description of the current state (not downloaded, downloaded, reflow available, supplement available)
     * for display on the edition cover.
     */
    private String buildAccessibilityDescription(){
        // Parts are joined with single spaces: name and date, then reflow, then a supplements
        // count, then the storage or ownership state.
        StringBuilder stringBuilder = new StringBuilder();
        String message = getString(R.string.access_issue_description, issue.issueName, Utils.timestampToDateString(issue.publicationTimestamp));
        stringBuilder.append(message);
        if(issue.hasReflow){
            stringBuilder.append(" ").append(getString(R.string.access_reflow_available));
        }
        if(!issue.getSupplementsList().isEmpty()){
            // The count is passed twice: once to pick the plural form, once as the format
            // argument, so two supplements yield the plural text with 2.
            String supplementsMessage = getResources().getQuantityString(
                    R.plurals.access_available_supplements, issue.getSupplementsList().size(), issue.getSupplementsList().size());
            stringBuilder.append(" ").append(supplementsMessage);
        }
        stringBuilder.append(" ");
        // On-storage wins over owned; when neither holds, the description ends with a trailing
        // space only.
        if(localStorageManager.isIssueOnStorage(issue)) stringBuilder.append(getString(R.string.access_downloaded));
        else if(secureDataHandler.isIssueOwned(issue)) stringBuilder.append(getString(R.string.access_available));
        return stringBuilder.toString();
    }

    /**
     * Returns the string to display on the main action button for an owned issue.
     * @return An empty {@link String} if the current issue is not owned, otherwise a cancel message if the issue
     * is being downloaded or queued, a read message if it is stored on the device, or a download message.
     */
    private String getMainButtonTitleIfIssueDownloaded(){
        // For example an owned issue that is neither downloading nor queued and not stored gets
        // the download title; a downloading or queued one gets cancel.
        if(secureDataHandler.isIssueOwned(issue)){
            if(downloadManager.getCurrentlyDownloadingIssue() != issue && !downloadManager.isIssueInDownloadQueue(issue)){
                if(localStorageManager.isIssueOnStorage(issue)){
                    return getString(R.string.read);
                } else {
                    return getString(R.string.download);
                }
            } else {
                return getString(R.string.cancel);
            }
        } else {
            return "";
        }
    }

    /**
     * Used to determine if the issue action to perform is a reading, a static image preview of the issue
     * or a download if it is not already available on the device.
     */
    private void performedOnCoverActionPerformed(boolean readEditionOption) {
        // Called with false from onCoverPressed, so a cover tap never cancels; an owned issue in
        // download then falls through to the storage check.
        if (secureDataHandler.isIssueOwned(issue)) {
            if (readEditionOption && (downloadManager.getCurrentlyDownloadingIssue() == issue || downloadManager.isIssueInDownloadQueue(issue))) {
                downloadManager.cancelDownload(issue);
                return;
            }
            if (localStorageManager.isIssueOnStorage(issue)) {
                ReadIssueAction readIssueAction = new ReadIssueAction(requireContext());
                readIssueAction.execute(issue, buildReaderParamsBundle());
            } else {
                // The whole issue is queued and the header cover layer is refreshed to show the
                // started download.
                issue.addPartToBeDownloaded(Issue.PartToDownload.ALL);
                DownloadIssueAction.execute(requireContext(), issue);
                configureCoverLayer();
            }
        } else {
            // This local list shadows the extractList field and previews only the first page
            // (index 0) of an unowned issue.
            List<ExtractsSlideshowFragment.IssueExtract> extractList = new ArrayList<>();
            String extractHdURL = Utils.getHDThumbUrlForIssueAtPageIndex(issue, 0);
            String extractSmallURL = Utils.getSmallThumbUrlForIssueAtPageIndex(issue, 0);
            extractList.add(new ExtractsSlideshowFragment.IssueExtract(extractHdURL, extractSmallURL));
            ExtractsSlideshowFragment.newInstance(issue.contentId, extractList).show(requireActivity().getSupportFragmentManager(), "extracts_fragment");
        }

    }

    /**
     * Invoked when the main button is clicked.
     * @param readEditionOption Whether a running or queued download of the issue should be cancelled.
     */
    private void performedOnMainActionPerformed(boolean readEditionOption){
        // Called with true from the main button, so an owned issue being downloaded or queued is
        // cancelled, matching its cancel title.
        if(secureDataHandler.isIssueOwned(issue)){
            if (readEditionOption && (downloadManager.getCurrentlyDownloadingIssue() == issue || downloadManager.isIssueInDownloadQueue(issue))) {
                downloadManager.cancelDownload(issue);
                return;
            }
            if(localStorageManager.isIssueOnStorage(issue)){
                ReadIssueAction readIssueAction = new ReadIssueAction(requireContext());
                readIssueAction.execute(issue, buildReaderParamsBundle());
            } else {
                issue.addPartToBeDownloaded(Issue.PartToDownload.ALL);
                DownloadIssueAction.execute(requireContext(), issue);
                configureCoverLayer();
            }
        } else {
            // For unowned issues the purchase starts through the worker fragment with content id,
            // product id and item type.
            workerFragment.purchaseItem(issue.contentId, issue.productId, issue.purchaseItemType);
        }
    }

    /**
     * Parses the {@link #readerExtraParams} and format them into a {@link Bundle}
     */
    private Bundle buildReaderParamsBundle(){
        // Empty or missing params give an empty bundle. getInt and getJSONArray throw on absent
        // keys, which stops parsing there but keeps values already put: JSON holding only
        // START_PAGE yields a bundle with just START_PAGE.
        Bundle readerBundle = new Bundle();
        if(!Utils.isEmptyString(readerExtraParams)){
            try{
                JSONObject jsonObject = new JSONObject(readerExtraParams);
                int startPage = jsonObject.getInt("START_PAGE");
                readerBundle.putInt("START_PAGE", startPage);

                ArrayList<String> pagedSearchKeywords = new ArrayList<>();
                JSONArray keywordsArray = jsonObject.getJSONArray("PAGED_SEARCH_KEYWORDS");
                for (int i = 0; i < keywordsArray.length(); i++) {
                    pagedSearchKeywords.add(keywordsArray.getString(i));
                }
                readerBundle.putStringArrayList("PAGED_SEARCH_KEYWORDS", pagedSearchKeywords);

                ArrayList<Integer> pagedSearchLookupPages = new ArrayList<>();
                JSONArray pagesArray = jsonObject.getJSONArray("PAGED_SEARCH_LOOKUP_PAGES");
                for (int i = 0; i < pagesArray.length(); i++) {
                    pagedSearchLookupPages.add(pagesArray.getInt(i));
                }
                readerBundle.putIntegerArrayList("PAGED_SEARCH_LOOKUP_PAGES", pagedSearchLookupPages);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return readerBundle;
    }

    /**
     * Invoked once a download of the {@link #issue} has been started.
     * Configures the {@link com.melvarex.views.cover.CoverLayerView} of the header to reflect the
     * current state of the {@link #issue}.
     */
    private void configureCoverLayer(){
        // Requires a bound header view, since the header's cover layer is filled directly.
        CoverLayerView.CoverLayerViewAdapter coverLayerViewAdapter = new IssueBinderVisitor(issue).getAdapterForCoverLayerView();
        coverLayerViewAdapter.coverLayerViewCallback = coverLayerViewCallback;
        issueDetailsLayout.getHeaderView().getCoverLayerView().fillViewWithData(coverLayerViewAdapter);
    }

    /**
     * Sends the given analytic tag via the analytics manager.
     * @param tagName The name of the tag to send.
     */
    private void sendAnalyticTag(String tagName){
        // Each tag carries the issue name, its publisher id and its content id.
        AnalyticTag analyticTag = AnalyticTag.newInstance(tagName);
        analyticTag.addParameter("nom", issue.issueName);
        analyticTag.addParameter("code", issue.idForPublisher);
        analyticTag.addParameter("contentId", issue.contentId);
        AnalyticsManager.getAnalyticsManagerInstance().sendTag(analyticTag);
    }

    /**
     * Receives the event fired once more contents have been loaded, and appends them as suggestions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDataLoaded(DataLoadedEvent event) {
        // Hides the progress indicator shown by onScrollBottomReached, then appends the newly
        // loaded page.
        issueDetailsLayout.setProgressShown(false);
        contentsListLoader.updateIssueList();
        addLoadedSuggestions();
    }

    /**
     * Adds the content of {@link #contentsListLoader} to {@link #issueList}
     * and updates the adapter list.
     */
    private void addLoadedSuggestions(){
        // The copy keeps removeAll from altering the loader's list. removeAll drops issues already
        // listed using Issue equality; with 5 rows and 8 loaded of which 3 are shown, 5 are added
        // and appendAdaptersWithData(5, 5) is called.
        List<Issue> contentsToBeAddedToList = new ArrayList<>(contentsListLoader.getIssueList());
        contentsToBeAddedToList.removeAll(issueList);
        int firstEditionAddedPosition = issueList.size();
        int countOfEditionAdded = contentsToBeAddedToList.size();
        for (Issue suggestedIssue : contentsToBeAddedToList) {
            issueList.add(suggestedIssue);
            issueDetailsLayout.getViewAdaptersList().add(generateIssueCoverViewAdapter(suggestedIssue));
        }
        issueDetailsLayout.appendAdaptersWithData(firstEditionAddedPosition, countOfEditionAdded);
    }

    /**
     * Returns an instance of {@link com.melvarex.views.cover.IssueCoverView.IssueCoverViewAdapter} to make {@link #issue}
     * displayable using a {@link com.melvarex.views.cover.IssueCoverView} object.
     * @param issue The issue you wish to convert.
     * @return An instance of {@link com.melvarex.views.cover.IssueCoverView.IssueCoverViewAdapter}.
     */
    private IssueCoverView.IssueCoverViewAdapter generateIssueCoverViewAdapter(@NonNull Issue issue){
        // The parameter shadows the field; this.issue below refers to the displayed parent issue.
        IssueBinderVisitor binderVisitor = new IssueBinderVisitor(issue);
        IssueCoverView.IssueCoverViewAdapter issueCoverViewAdapter = binderVisitor.getFullAdapterForCoverThumb();
        // A supplement is open to whoever owns its issue, as a tap on it (onItemClickedAtIndex).
        if(issue.isSupplement){
            // If the parent is not owned the supplement stays locked with its price; if owned it
            // is unlocked and its price cleared.
            boolean parentOwned = secureDataHandler.isIssueOwned(this.issue);
            issueCoverViewAdapter.isLocked = !parentOwned;
            if(parentOwned) issueCoverViewAdapter.price = null;
        }
        // The same color precedence as the header applies to each cover's triangle.
        if(color != null && !color.isEmpty()){
            issueCoverViewAdapter.triangleViewAdapter.triangleColor = Integer.valueOf(color);
        } else {
            issueCoverViewAdapter.triangleViewAdapter.triangleColor = issueRubric.getColor();
            if(issueCategory != null && !issueCategory.isNil()) {
                issueCoverViewAdapter.triangleViewAdapter.triangleColor = issueCategory.getColor();
            }
        }
        return issueCoverViewAdapter;

    }

    /**
     * Determines whether the subscription button should be displayed or not.
     * @return A boolean value. The subscription button should be visible if the issue {@link #issue} is not
     *      already owned and there is a visible store subscription that includes the current rubric.
     */
    private boolean resolveSubscriptionButtonVisibility(){
        // Visibility uses the rubric id even when a category was given; one visible subscription
        // including the rubric is enough.
        if(secureDataHandler.isIssueOwned(issue)) return false;
        List<StoreSubscription> subscriptionsList = genericMagDataHolder.getStoreSubscriptions();
        for (StoreSubscription storeSubscription : subscriptionsList) {
            if(storeSubscription.subscriptionIncludesRubric(issueRubric.getRubricId()) && storeSubscription.isSubscriptionVisible()) return true;
        }
        return false;
    }

    /**
     * Determines whether the sign-in button should be displayed or not.
     * The sign-in button visibility configuration depends on the existence of a current session or not.
     * @return A boolean value that configures the visibility of the sign-in button.
     */
    private boolean resolveSignInButtonVisibility(){
        // The active editor subscription is read before the checks and must not be null; the
        // button shows only with editor subscriptions enabled, the issue unowned and no editor
        // connection.
        EditorSubscription subscription = secureDataHandler.getActiveEditorSubscription();
        return AppParameters.EDITOR_SUBSCRIPTION_ENABLED
                && !secureDataHandler.isIssueOwned(issue)
                && !subscription.isConnectedToEditor();
    }

    /**
     * Routes header taps to the same actions used by the main button and other screens.
     */
    private final IssueDetailsHeaderView.HeaderViewCallback headerViewCallback = new IssueDetailsHeaderView.HeaderViewCallback() {
        @Override
        public void onCoverPressed() {
            // Cover taps are ignored while the main title is empty, that is for unowned
            // non-purchasable issues; "..." still lets them through.
            if(!Utils.isEmptyString(resolveMainButtonTitle())) performedOnCoverActionPerformed(false);
        }

        @Override
        public void onExtractButtonPressed() {
            // Shows every extract page prepared by configureExtractsList, unlike the cover
            // preview, which shows only the first page.
            ExtractsSlideshowFragment extractsSlideshowFragment = ExtractsSlideshowFragment.newInstance(issue.contentId, extractList);
            extractsSlideshowFragment.show(requireActivity().getSupportFragmentManager(), "extracts_fragment");
        }

        @Override
        public void onTableOfContentsButtonPressed() {
            TableOfContentsFragment tableOfContentsFragment = TableOfContentsFragment.newInstance(issue.contentId);
            FullscreenFragment fullscreenFragment = FullscreenFragment.newInstance(FullscreenFragment.NO_ANIMATION);
            fullscreenFragment.setChildFragment(tableOfContentsFragment, getString(R.string.contents));
            fullscreenFragment.show(requireActivity().getSupportFragmentManager(), "table_of_contents");
        }

        @Override
        public void onShareButtonPressed() {
            // A generic type lets any app receive the share; subject and text name the app and the
            // issue and append the share link.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_edition_title, getString(R.string.app_name)));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_edition_message, issue.issueName, getString(R.string.app_name), Utils.appendLocalParameters(AppParameters.SHARE_APP_URL)));
            // The cover is attached only when the fetcher has it on disk, exposed through the
            // FileProvider authority built from the package name plus ".provider".
            if (imageFetcher.isImageDownloaded()) {
                Uri imageUri = FileProvider.getUriForFile(
                        requireContext().getApplicationContext(),
                        requireContext().getPackageName() + ".provider",
                        new File(imageFetcher.getImageFilePath()));
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
            startActivity(Intent.createChooser(intent, getString(R.string.select_app_to_share)));
            sendAnalyticTag("édition_partagée");
        }

        @Override
        public void onMainActionButtonPressed() {
            // Passes true so the main button can cancel a running or queued download of an owned
            // issue.
            performedOnMainActionPerformed(true);
        }

        @Override
        public void onSubscribeButtonPressed() {
            UIAction uiAction = new UIAction(UIAction.UIActionType.OPEN_STORE_SUBSCRIPTION);
            // The store opens filtered on this issue's rubric id.
            uiAction.addParameter("rubricId", issueRubric.getRubricId());
            UIActionManager.performUIAction(requireActivity(), uiAction);
        }

        @Override
        public void onSignInButtonPressed() {
            UIActionManager.performUIAction(requireActivity(), new UIAction(UIAction.UIActionType.OPEN_EDITOR_SUBSCRIPTION));
        }
    };

    /**
     * These act on the download manager as a whole, not on the issue whose cover was tapped.
     */
    private final CoverLayerView.CoverLayerViewCallback coverLayerViewCallback = new CoverLayerView.CoverLayerViewCallback() {
        @Override
        public void onStopDownloadButtonClicked() {

            if (downloadManager.isDownloadRunning()) {
                downloadManager.stopDownload();
            }
        }

        @Override
        public void onRestartDownloadButtonClicked() {
            if(!downloadManager.isDownloadRunning()){
                // Resumes whatever issue the download manager currently holds.
                downloadManager.continueDownloadForIssue(downloadManager.getCurrentlyDownloadingIssue());
            }
        }
    };

    /**
     * Index-based callbacks resolved through issueList, which mirrors the adapter list.
     */
    private final IssueDetailsLayout.IssueDetailsLayoutCallback issueDetailsLayoutCallback = new IssueDetailsLayout.IssueDetailsLayoutCallback() {
        @Override
        public void onItemClickedAtIndex(int index) {
            if (issueList.get(index).isSupplement) {
                // Supplement access follows the parent's ownership, matching the lock set in
                // generateIssueCoverViewAdapter.
                if (secureDataHandler.isIssueOwned(issue)) {
                    Issue supplement = issueList.get(index);
                    if (localStorageManager.isIssueOnStorage(supplement)) {
                        ReadIssueAction readIssueAction = new ReadIssueAction(requireActivity());
                        // Supplements are read without the reader extras from readerExtraParams.
                        readIssueAction.execute(supplement);
                    } else {
                        supplement.addPartToBeDownloaded(Issue.PartToDownload.ALL);
                        DownloadIssueAction.execute(requireActivity(), supplement);
                    }
                } else {
                    MaterialDialog.MaterialDialogBuilder dialogBuilder = new MaterialDialog.MaterialDialogBuilder(requireActivity())
                            .withTitle(getString(R.string.app_name))
                            .withMessage(getString(R.string.buy_issue_to_access_supplement));
                    dialogBuilder.setPositiveButton(R.string.ok);
                    dialogBuilder.build().showDialog();
                }
            } else {
                // Any other item opens its own detail view with the same color, so the new
                // fragment keeps this one's color.
                UIAction detailsViewAction = new UIAction(UIAction.UIActionType.OPEN_ISSUE_VIEW);
                detailsViewAction.addParameter("contentId", issueList.get(index).contentId);
                detailsViewAction.addParameter("color", color);
                UIActionManager.performUIAction(requireActivity(), detailsViewAction);
            }
        }

        @Override
        public void onScrollBottomReached() {
            // Progress is shown only when the loader actually started a load; onDataLoaded hides
            // it.
            if(contentsListLoader.loadMoreContentIfAvailable()){
                issueDetailsLayout.setProgressShown(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering before super stops events from reaching the fragment as it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

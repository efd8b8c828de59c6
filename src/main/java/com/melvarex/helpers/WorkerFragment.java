/*
 * Bridges the activity and the data layer. A static reference, set in onCreate and cleared in
 * onDestroy, lets other code reach the fragment, which forwards calls to its DataWebServicesHelper
 * and to the BillingManager singleton. The helper reports back through the callback field: it
 * posts the overview event and marks startup done, or merges refreshed issues into local storage.
 * Before each chain call, the issues saved by the last run are loaded into GenericMagDataHolder.
 */
package com.melvarex.helpers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.billing.BillingManager;
import com.melvarex.billing.PurchaseItemType;
import com.melvarex.events.OverviewLoadedEvent;
import com.melvarex.model.Issue;
import com.melvarex.utils.GenericFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Headless fragment of MainActivity that runs the app's data work: it owns the DataWebServicesHelper
 * (built with the MainActivity as base context) and the billing calls. Reached through
 * getWorkerFragment() once MainActivity has added it.
 */
public class WorkerFragment extends Fragment {

    /**
     * The reference is null before onCreate and after this instance's onDestroy, so callers of
     * getWorkerFragment must allow for null.
     */
    private static WorkerFragment workerFragment;

    private DataWebServicesHelper dataWebServicesHelper;

    /**
     * Held here strongly: the helper keeps only a weak reference to it.
     */
    private final DataWebServicesHelper.DataWebServicesHelperCallback dataWebServicesHelperCallback =
            new DataWebServicesHelper.DataWebServicesHelperCallback() {
                @Override
                public void onAppDataLoaded() {
                    // the app data are in the data holder and AppParameters; screens wait for the overview
                }

                @Override
                public void onOverviewDataLoaded() {
                    // The event is posted before the startup flag is set, so a subscriber called
                    // during post still sees startup as not completed.
                    EventBus.getDefault().post(new OverviewLoadedEvent());
                    GenericMagDataHolder.getSharedInstance().setAppStartupCompleted(true);
                }

                @Override
                public void applyUpdatesToIssuesOnStorage() {
                    updateIssuesOnStorage();
                }
            };

    public static WorkerFragment getWorkerFragment() {
        return workerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance replaces the static one. The check in onDestroy keeps an older instance's
        // late destroy from clearing the newer one.
        workerFragment = this;
        // The helper is built on this activity instance and rebuilt whenever the fragment is
        // created again.
        dataWebServicesHelper = new DataWebServicesHelper(requireActivity());
        dataWebServicesHelper.setDataWebServicesHelperCallback(dataWebServicesHelperCallback);
        // Purchases are restored only on a first creation, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            BillingManager.getBillingManager(requireContext()).restorePurchases();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workerFragment == this) {
            workerFragment = null;
        }
    }

    /**
     * Starts the app's data chain (app data, rubric list, then overview issues or update check) with the
     * issues kept by the last run loaded first.
     */
    public void launchDataWebServicesChainCall(boolean delayNeeded) {
        // Stored issues are added synchronously before the chain starts, so the data holder has
        // content while the network answers.
        loadStoredIssues();
        dataWebServicesHelper.launchDataWebServicesChainCall(delayNeeded);
    }

    /**
     * Tells the data chain that the corporate account changed (so it does not auto-connect over it),
     * then runs it again: its requests then carry the account's token.
     */
    public void relaunchDataChainAfterCorporateLogin() {
        // The helper is told first, so the chain started next runs with the new login state.
        dataWebServicesHelper.notifyCorporateLoginStateChanged();
        launchDataWebServicesChainCall(false);
    }

    /**
     * The issue list the chain stored (file LOADED_ISSUES_LIST_FILE_NAME) back into the data holder.
     */
    private void loadStoredIssues() {
        String storedIssues = GenericFileUtils.readEncryptedDataFromPrivateStorage(requireContext().getApplicationContext(),
                DataWebServicesHelper.LOADED_ISSUES_LIST_FILE_NAME);
        // An empty string means nothing was stored and leaves the holder as it is.
        if (storedIssues.isEmpty()) return;
        GenericMagDataHolder genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        try {
            JSONArray issueList = new JSONArray(storedIssues);
            for (int i = 0; i < issueList.length(); i++) {
                Issue issue = new Issue();
                issue.fillObjectFromJSON(issueList.getJSONObject(i));
                genericMagDataHolder.addLoadedIssue(issue);
            }
        } catch (JSONException e) {
            AnalyticsManager.getAnalyticsManagerInstance().reportException(e);
        }
    }

    public void fetchIssueJSONForContentIds(List<String> contentIds) {
        // A copy is passed on, so the caller may change its list afterwards.
        dataWebServicesHelper.fetchIssueJSONForContentIds(new ArrayList<>(contentIds));
    }

    public void purchaseItem(String itemId, String productId, PurchaseItemType purchaseItemType) {
        // requireActivity() and requireContext() throw when the fragment is not attached, so the
        // billing calls work only while it is.
        BillingManager.getBillingManager(requireContext()).purchaseItem(requireActivity(), itemId, productId, purchaseItemType);
    }

    public void queryDetailsForSubscriptions(List<String> productIds) {
        BillingManager.getBillingManager(requireContext()).queryDetailsForSubscriptions(new ArrayList<>(productIds));
    }

    public void queryPriceForIssues(String productId) {
        BillingManager.getBillingManager(requireContext()).queryPriceForIssues(productId);
    }

    /**
     * The loaded issues and the issues on storage get timestamp 0 (kept in their files), so the next
     * update check brings every one of them again.
     */
    public void resetAllCachedIssuesTimestamps() {
        for (Issue issue : GenericMagDataHolder.getSharedInstance().getLoadedIssuesList()) {
            // Timestamps are changed in place, and storeContentList writes the list out so the
            // zeros survive a restart.
            issue.issueTimestamp = 0;
        }
        dataWebServicesHelper.storeContentList();

        LocalStorageManager localStorageManager = LocalStorageManager.getLocalStorageManagerSharedInstance();
        for (Issue issue : localStorageManager.getOnStorageIssuesList()) {
            issue.issueTimestamp = 0;
        }
        // Storage issues are saved on their own because they live in their own file.
        localStorageManager.saveOnStorageIssues();
    }

    /**
     * Each issue on storage is replaced by the loaded issue of the same contentId, so it holds the new data
     * and is the same instance as the data holder's.
     */
    private void updateIssuesOnStorage() {
        LocalStorageManager localStorageManager = LocalStorageManager.getLocalStorageManagerSharedInstance();
        GenericMagDataHolder genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        for (Issue storedIssue : localStorageManager.getOnStorageIssuesList()) {
            Issue loadedIssue = genericMagDataHolder.getIssueByContentId(storedIssue.contentId);
            // A nil result, meaning no loaded issue has that contentId, keeps the stored issue as
            // it is. The identity test skips issues already shared with the holder.
            if (!loadedIssue.isNil() && loadedIssue != storedIssue) {
                localStorageManager.addIssueToStorage(loadedIssue);
            }
        }
    }
}

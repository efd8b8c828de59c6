/*
 * Runs the app's startup chain of web service calls and turns each response into shared model
 * data, cached files and notifications to the UI. launchDataWebServicesChainCall first asks for
 * the app data, and each response handled in onJSONObjectReturned starts the next step: app data
 * leads to the rubric/category list, which leads to either a fetch of overview content or an
 * update check on loaded issues. Each request carries a task code, and that code alone decides
 * which branch handles the reply. The areAppDataRefreshed and corporateLoginStateChanged flags
 * carry state between these steps. A weakly held callback, GreenRobot EventBus events and
 * SharedPreferences pass the results on to the rest of the app.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import com.melvarex.JSONParsers.FetchContentIdsJSONParser;
import com.melvarex.JSONParsers.FetchContentJSONParser;
import com.melvarex.JSONParsers.FetchDataJSONParser;
import com.melvarex.events.ContentIdListLoadedEvent;
import com.melvarex.events.DataLoadedEvent;
import com.melvarex.model.ALaUneEntry;
import com.melvarex.model.AppParameters;
import com.melvarex.model.CatalogEntry;
import com.melvarex.model.CategoryPreviewEntry;
import com.melvarex.model.CorporateAutoConnect;
import com.melvarex.model.CorporateData;
import com.melvarex.model.EditorSubscription;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.RubricPreviewEntry;
import com.melvarex.model.RubricShortcutEntry;
import com.melvarex.utils.GenericFileUtils;
import com.melvarex.utils.ImageFetcher;
import com.melvarex.utils.Utils;
import com.melvarex.utils.WebserviceProxy;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every proxy built with responseCallback(this) reports back here, so this helper both sends the
 * chained requests and receives their results.
 */
class DataWebServicesHelper extends ContextWrapper implements WebserviceProxy.WebserviceProxyCallback {

    /**
     * Each request is tagged with one of these codes, and onJSONObjectReturned and onNetworkError
     * compare against them to route the reply. The values must stay distinct from one another.
     */
    private static final int APPLICATION_DATA_TASK_CODE = 129;
    private static final int FETCH_RUBRIC_LIST_TASK_CODE = 920;
    private static final int OVERVIEW_CONTENT_LIST_TASK_CODE = 139;
    private static final int FETCH_CONTENT_TASK_CODE = 231;
    private static final int CHECK_CONTENT_UPDATE_TASK_CODE = 251;

    //name of the file that stores the list of loaded issues
    protected static final String LOADED_ISSUES_LIST_FILE_NAME = "content_list";

    private final GenericMagDataHolder genericMagDataHolder;
    private final SharedPreferences systemPrefs;

    private final LocalStorageManager localStorageManager;
    private final SecureDataHandler secureDataHandler;

    /**
     * Holds the splash-image fetchers started during the latest app-data response that were not
     * yet downloaded. It is emptied at the start of each such round.
     */
    private final List<ImageFetcher> imageFetcherList;
    /**
     * Set to false when the chain starts, then to the app-data result's dataRefreshed flag. The
     * rubric-list branch ORs it with its own result and uses it to choose between a full overview
     * fetch and a plain update check.
     */
    private boolean areAppDataRefreshed;
    /**
     * Raised by notifyCorporateLoginStateChanged and consumed, then cleared, by the next
     * rubric-list response. It forces an overview fetch there. While it is raised,
     * requestCorporateData also skips the automatic corporate login.
     */
    private boolean corporateLoginStateChanged;

    /**
     * The callback is held weakly, so every use first checks get() for null. The constructor and
     * the setter always install a WeakReference object, so the reference itself is never null,
     * even though its target may be.
     */
    private WeakReference<DataWebServicesHelperCallback> dataWebServicesHelperCallbackWeakReference;

    private CorporateLoginManager corporateLoginManager;
    private EditorSubscriptionManager editorSubscriptionManager;

    protected interface DataWebServicesHelperCallback {

        /**
         * callback to notify subscribers that new applicationData was loaded
         */
        void onAppDataLoaded();

        /**
         * callback to notify subscribers that the overview data was loaded
         */
        void onOverviewDataLoaded();

        /**
         * callback to notify subscribers that the list of loaded issues was updated and stored
         */
        void applyUpdatesToIssuesOnStorage();
    }

    /**
     * Only gathers the shared singletons and the system preferences. No network call happens until
     * launchDataWebServicesChainCall is invoked.
     */
    protected DataWebServicesHelper(Context baseContext) {
        super(baseContext);

        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        dataWebServicesHelperCallbackWeakReference = new WeakReference<>(null);
        systemPrefs = genericMagDataHolder.getSharedPreferences(GenericConst.SYSTEM_PREFS, Context.MODE_PRIVATE);
        localStorageManager = LocalStorageManager.getLocalStorageManagerSharedInstance();
        secureDataHandler = SecureDataHandler.getSecureDataHandler();

        imageFetcherList = new ArrayList<>();
    }

    /**
     * Replaces any earlier callback, so only the most recently registered owner is notified.
     */
    protected void setDataWebServicesHelperCallback(DataWebServicesHelperCallback callback) {
        dataWebServicesHelperCallbackWeakReference = new WeakReference<>(callback);
    }

    /**
     * Takes effect when the next rubric-list response arrives.
     */
    protected void notifyCorporateLoginStateChanged() {
        corporateLoginStateChanged = true;
    }

    /**
     * Starts the chain. Every later request is sent from onJSONObjectReturned as each reply comes
     * in.
     */
    protected void launchDataWebServicesChainCall(boolean delayNeeded) {
        requestAppDataParameters(delayNeeded);
    }

    /**
     * Once startup has completed, this only calls the network. Before that, it first replays the
     * cached app data and rubric list on a background thread, so the UI can show the last known
     * content, and only then fires the live request.
     */
    private void requestAppDataParameters(boolean delayNeeded) {
        areAppDataRefreshed = false;
        Map<String, String> params = new HashMap<>();
        // A corporate token is added only when an account is signed in; otherwise the request goes
        // out without one.
        addCorporateUserToken(params);

        //optionally applies a delay between consecutive webservice calls
        WebserviceProxy webserviceProxy = new WebserviceProxy.WebserviceProxyBuilder(genericMagDataHolder, GenericConst.FETCH_APPLICATION_DATA_URL)
                .withParameters(params)
                .responseCallback(this)
                .saveToInternalStorage()
                .applyDelayBetweenCalls(delayNeeded)
                .withTaskCode(APPLICATION_DATA_TASK_CODE).build();

        if (genericMagDataHolder.isAppStartupCompleted()) {
            webserviceProxy.callWebservice();
        } else {
            //parse the cached data on a background thread before calling the webservice
            Utils.executeTask(() -> {
                try {
                    // Cached app data is parsed first because the rubric proxy built below takes
                    // its rubric and category ids from what this parse stored.
                    FetchDataJSONParser.parseJson(webserviceProxy.getCachedData());
                    AnalyticsManager.getAnalyticsManagerInstance().initATInternet(getBaseContext());

                    //post the callback on the main looper thread
                    HandlerCompat.createAsync(Looper.getMainLooper()).post(() -> {
                        // UI callbacks are posted to the main looper because this code runs on a
                        // background task.
                        if (dataWebServicesHelperCallbackWeakReference.get() != null) {
                            dataWebServicesHelperCallbackWeakReference.get().onAppDataLoaded();
                        }
                    });

                    // Only the cached copy of the rubric-list response is read here. No request is
                    // sent, since callWebservice is not called on this proxy.
                    WebserviceProxy rubricListProxy = getRubricListProxy();
                    JSONObject fetchRubricListJson = rubricListProxy.getCachedData();
                    FetchContentIdsJSONParser.parseRubricsJson(fetchRubricListJson);
                    FetchContentIdsJSONParser.parseCategoriesJson(fetchRubricListJson);
                    completeOverviewEntries();

                    HandlerCompat.createAsync(Looper.getMainLooper()).post(() -> {
                        if (dataWebServicesHelperCallbackWeakReference.get() != null) {
                            dataWebServicesHelperCallbackWeakReference.get().onOverviewDataLoaded();
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure skips the rest of the cached replay, but the live request
                    // below is still made.
                    e.printStackTrace();
                }
                // The live request is sent after the cached replay, so its reply re-enters
                // onJSONObjectReturned with fresh data.
                webserviceProxy.callWebservice();
            });
        }
    }

    /**
     * An empty list sends nothing. The ids go as one JSON array string, for example contentIds =
     * ["a","b"]. The task code chooses which branch of onJSONObjectReturned handles the reply.
     */
    private void getFetchContentJSONForContentIds(List<String> contentIds, int taskCode) {
        if (contentIds.isEmpty()) {
            return;
        }

        Map<String, String> contentToFetch = new HashMap<>();
        JSONArray contentIdsArray = new JSONArray(contentIds);
        contentToFetch.put("contentIds", contentIdsArray.toString());
        addCorporateUserToken(contentToFetch);

        //Execute the webservice
        new WebserviceProxy.WebserviceProxyBuilder(genericMagDataHolder, AppParameters.FETCH_CONTENT_URL)
                .withParameters(contentToFetch)
                .responseCallback(this)
                .withTaskCode(taskCode).build().callWebservice();
    }

    /**
     * Get the JSON of the issues requested from the server
     *
     * @param contentIds contentIds for which we want to fetch the issue
     */
    protected void fetchIssueJSONForContentIds(List<String> contentIds) {
        //check for issues for which the contentId is nil
        List<String> notFoundContentIds = new ArrayList<>();
        // Keeps only ids whose issue is not yet loaded, each listed once. For example, input [a,
        // b, a] with b already loaded yields [a].
        for (String contentId : contentIds) {
            Issue issue = genericMagDataHolder.getIssueByContentId(contentId);
            if (issue.isNil()) {
                if (!notFoundContentIds.contains(contentId)) {
                    notFoundContentIds.add(contentId);
                }
            }
        }

        getFetchContentJSONForContentIds(notFoundContentIds, FETCH_CONTENT_TASK_CODE);
    }

    /**
     * Changes params only for a signed-in account, adding its token under kioskUserToken.
     */
    private void addCorporateUserToken(Map<String, String> params) {
        CorporateData corporateData = secureDataHandler.getCorporateData();
        CorporateData.CorporateAccount account = corporateData.getSignedInCorporateAccount();
        if (account.isAccountSignedIn()) {
            params.put("kioskUserToken", account.getCorporateToken());
        }
    }

    @Override
    public void onJSONObjectReturned(WebserviceProxy.WebserviceResult result) {
        // App-data branch: parse, then start the rubric-list request and the side tasks, then
        // react to whether the data changed.
        if (result.taskCode == APPLICATION_DATA_TASK_CODE) {

            try {
                // A parse error is reported, but the chain still goes on with whatever had been
                // parsed before the error.
                FetchDataJSONParser.parseJson(result.responseJsonObject);
            } catch (JSONException e) {
                AnalyticsManager.getAnalyticsManagerInstance().reportException(e);
            }
            AnalyticsManager.getAnalyticsManagerInstance().initATInternet(getBaseContext());
            // This must follow the parse above, because the proxy builds its parameters from the
            // rubric and category ids that the parse stored.
            getRubricListProxy().callWebservice();
            initSASConfigurationIfAvailable();
            requestEditorSubscriptionData();
            requestCorporateData();

            downloadSplashScreenImagesIfNeeded();

            // Stored so the rubric-list branch can tell whether the app data changed in this
            // round.
            areAppDataRefreshed = result.dataRefreshed;
            if (result.dataRefreshed) {
                if (dataWebServicesHelperCallbackWeakReference.get() != null) {
                    dataWebServicesHelperCallbackWeakReference.get().onAppDataLoaded();
                }

                // Only runs when the server returned new app data.
                resetLocalDataOnAppStatusChange();
            }
        } else if (result.taskCode == FETCH_RUBRIC_LIST_TASK_CODE) {
            // Rubric-list branch: parse rubrics and categories, rebuild the overview entries, and
            // announce the new id lists before deciding what content to fetch.
            try {
                FetchContentIdsJSONParser.parseRubricsJson(result.responseJsonObject);
                FetchContentIdsJSONParser.parseCategoriesJson(result.responseJsonObject);

                completeOverviewEntries();
                EventBus.getDefault().post(new ContentIdListLoadedEvent());

                // If the app data changed, the rubric list changed, or the login state changed,
                // the overview content is fetched again. The login flag is consumed here so it
                // triggers only one refetch.
                areAppDataRefreshed = areAppDataRefreshed || result.dataRefreshed || corporateLoginStateChanged;
                corporateLoginStateChanged = false;

                // When nothing changed, only the timestamps of the issues already loaded are
                // checked against the server.
                if (!areAppDataRefreshed) {
                    checkUpdateForCachedIssuesWithMinDelayApplied();
                } else {
                    List<String> contentIdsToLoad = getContentIdsToFetchForOverview();

                    // If every overview issue is already in memory, the UI is told at once and the
                    // update check runs instead of a content fetch.
                    if (contentIdsToLoad.isEmpty()) {
                        if (dataWebServicesHelperCallbackWeakReference.get() != null) {
                            dataWebServicesHelperCallbackWeakReference.get().onOverviewDataLoaded();
                        }
                        checkUpdateForCachedIssuesWithMinDelayApplied();
                    } else {
                        getFetchContentJSONForContentIds(contentIdsToLoad, OVERVIEW_CONTENT_LIST_TASK_CODE);
                    }
                }
            } catch (JSONException e) {
                AnalyticsManager.getAnalyticsManagerInstance().reportException(e);
            }
        } else if (result.taskCode == OVERVIEW_CONTENT_LIST_TASK_CODE) {
            // Overview branch: the UI is notified and the list is stored either when parsing found
            // new issues or when the app data was refreshed in this round, even if no issue is
            // new.
            boolean newIssuesToDownload = false;
            try {
                newIssuesToDownload = FetchContentJSONParser.parseIssuesList(result.responseJsonObject);
            } catch (JSONException e) {
                AnalyticsManager.getAnalyticsManagerInstance().reportException(e);
            }

            if (newIssuesToDownload || areAppDataRefreshed) {
                if (dataWebServicesHelperCallbackWeakReference.get() != null) {
                    dataWebServicesHelperCallbackWeakReference.get().onOverviewDataLoaded();
                }

                // The whole loaded list is written again, not only the newly parsed issues.
                storeContentList();

                if (dataWebServicesHelperCallbackWeakReference.get() != null) {
                    dataWebServicesHelperCallbackWeakReference.get().applyUpdatesToIssuesOnStorage();
                }
            }
        } else if (result.taskCode == FETCH_CONTENT_TASK_CODE || result.taskCode == CHECK_CONTENT_UPDATE_TASK_CODE) {
            // Explicit fetches and update checks share this handling. Here only newly parsed
            // issues lead to storing the list, the storage callback and a DataLoadedEvent.
            boolean newIssuesToDownload = false;
            try {
                newIssuesToDownload = FetchContentJSONParser.parseIssuesList(result.responseJsonObject);
            } catch (JSONException e) {
                AnalyticsManager.getAnalyticsManagerInstance().reportException(e);
            }

            if (newIssuesToDownload) {
                storeContentList();

                if (dataWebServicesHelperCallbackWeakReference.get() != null) {
                    dataWebServicesHelperCallbackWeakReference.get().applyUpdatesToIssuesOnStorage();
                }

                EventBus.getDefault().post(new DataLoadedEvent());
            }
        }
    }

    /**
     * Configures the ad SDK's SASConfiguration class through reflection, so the app works without
     * that library. If the class or its methods are missing, the exception is printed and
     * configuration is skipped. It uses the application context and the site id from
     * AppParameters.
     */
    private void initSASConfigurationIfAvailable() {
        try {
            Class<?> sasConfigurationClass = Class.forName("com.smartadserver.android.library.util.SASConfiguration");
            Method getSharedInstanceMethod = sasConfigurationClass.getMethod("getSharedInstance");
            Object sasConfiguration = getSharedInstanceMethod.invoke(null);
            Method configureMethod = sasConfigurationClass.getMethod("configure", Context.class, int.class);
            configureMethod.invoke(sasConfiguration, getApplicationContext(), AppParameters.SAS_SITE_ID);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void requestEditorSubscriptionData() {
        // Does nothing when the editor subscription feature is turned off for this build.
        if (!AppParameters.EDITOR_SUBSCRIPTION_ENABLED) return;

        EditorSubscription editorSubscription = secureDataHandler.getActiveEditorSubscription();
        // A stored editor connection is logged in again with its saved credentials; otherwise the
        // analytics user property records the user as disconnected.
        if (editorSubscription.isConnectedToEditor()) {
            editorSubscriptionManager = new EditorSubscriptionManager(genericMagDataHolder);
            editorSubscriptionManager.loginToEditorSubscription(editorSubscription.getEditorSubscriptionLogin(),
                                                               editorSubscription.getEditorSubscriptionPassword());
        } else {
            AnalyticsManager.getAnalyticsManagerInstance().setUserProperty("abonnement_éditeur", "déconnecté");
        }
    }

    private void requestCorporateData() {
        // Skipped while a login state change is pending, so the automatic reconnection cannot
        // override a login the user just changed.
        if (AppParameters.IS_APPLICATION_A_CORPORATE && !corporateLoginStateChanged) {
            CorporateData corporateData = secureDataHandler.getCorporateData();
            // Only the DISABLED and ENABLED strategies overwrite the stored auto-connect setting.
            // Any other strategy keeps whatever the user saved.
            if (AppParameters.CORPORATE_AUTO_CONNECT_STRATEGY == CorporateAutoConnect.DISABLED) {
                corporateData.setAutoConnectEnabled(false);
            } else if (AppParameters.CORPORATE_AUTO_CONNECT_STRATEGY == CorporateAutoConnect.ENABLED) {
                corporateData.setAutoConnectEnabled(true);
            }

            CorporateData.CorporateAccount account = corporateData.getSignedInCorporateAccount();
            if (corporateData.isAutoConnectEnabled() && account.isAccountSignedIn()) {
                corporateLoginManager = new CorporateLoginManager(genericMagDataHolder);
                corporateLoginManager.connectToCorporate(account.getCorporateLogin(), account.getCorporatePassword());
            }
        }
    }

    /**
     * Gathers ids of issues not yet in memory from four kinds of overview entry and from the
     * issues on storage. The list is in first-seen order with no duplicates.
     */
    private List<String> getContentIdsToFetchForOverview() {
        List<String> contentIds = new ArrayList<>();
        List<OverviewEntry> overviewEntries = genericMagDataHolder.getOverviewEntries();
        for (OverviewEntry entry : overviewEntries) {
            if (entry.entryType == OverviewEntry.EntryType.A_LA_UNE) {
                ALaUneEntry aLaUneEntry = (ALaUneEntry) entry;
                addContentIdIfNotLoaded(contentIds, aLaUneEntry.contentId);
            }

            if (entry.entryType == OverviewEntry.EntryType.RUBRIC_PREVIEW) {
                RubricPreviewEntry previewEntry = (RubricPreviewEntry) entry;
                for (int i = 0; i < previewEntry.getDisplayedContentIds().size(); i++) {
                    addContentIdIfNotLoaded(contentIds, previewEntry.getDisplayedContentIds().get(i));
                }
            }

            if (entry.entryType == OverviewEntry.EntryType.CATEGORY_PREVIEW) {
                CategoryPreviewEntry previewEntry = (CategoryPreviewEntry) entry;
                for (int i = 0; i < previewEntry.getDisplayedContentIds().size(); i++) {
                    addContentIdIfNotLoaded(contentIds, previewEntry.getDisplayedContentIds().get(i));
                }
            }

            if (entry.entryType == OverviewEntry.EntryType.CATALOG) {
                CatalogEntry catalogEntry = (CatalogEntry) entry;
                //go through the rubrics/categories included as the catalog's entries
                for (int i = 0; i < catalogEntry.entriesOrder.size(); i++) {
                    // A catalog entry id is first looked up as a rubric. If no rubric has it, or
                    // the rubric has no issues, the same id is then looked up as a category.
                    IssueRubric rubricEntry = genericMagDataHolder.getRubricById(catalogEntry.entriesOrder.get(i));
                    //if the id is that of a rubric
                    if (!rubricEntry.isNil() && rubricEntry.getIssueCount() > 0) {
                        for (int j = 0; j < rubricEntry.getContentIds().size(); j++) {
                            addContentIdIfNotLoaded(contentIds, rubricEntry.getContentIds().get(j));
                        }
                    } else {
                        //if not, the id is of a category
                        IssueCategory categoryEntry = genericMagDataHolder.getCategoryById(catalogEntry.entriesOrder.get(i));
                        if (!categoryEntry.isNil() && categoryEntry.getIssueCount() > 0) {
                            for (int j = 0; j < categoryEntry.getContentIds().size(); j++) {
                                addContentIdIfNotLoaded(contentIds, categoryEntry.getContentIds().get(j));
                            }
                        }
                    }
                }
            }
        }

        // Issues kept on storage are added too, so any of them not yet in memory is fetched along
        // with the overview content.
        List<Issue> issuesOnStorageList = localStorageManager.getOnStorageIssuesList();
        for (Issue issue : issuesOnStorageList) {
            addContentIdIfNotLoaded(contentIds, issue.contentId);
        }

        return contentIds;
    }

    /**
     * Relies on getIssueByContentId returning a nil Issue rather than null for unknown ids, since
     * isNil is called directly on the result.
     */
    private void addContentIdIfNotLoaded(List<String> contentIds, String contentId) {
        Issue issue = genericMagDataHolder.getIssueByContentId(contentId);
        if (issue.isNil()) {
            if (!contentIds.contains(contentId)) {
                contentIds.add(contentId);
            }
        }
    }

    /**
     * Fetchers from an earlier round are dropped first. The background and the logo are always
     * attempted. The signature logo is attempted only when it is visible; otherwise its preference
     * is set to the marker "gone".
     */
    private void downloadSplashScreenImagesIfNeeded() {
        if (!imageFetcherList.isEmpty()) {
            imageFetcherList.clear();
        }

        downloadSplashScreenImageAtURL(GenericConst.SPLASH_SCREEN_BACKGROUND_URL_PREF_NAME, AppParameters.SPLASHSCREEN_BACKGROUND_URL);
        downloadSplashScreenImageAtURL(GenericConst.SPLASH_SCREEN_LOGO_URL_PREF_NAME, AppParameters.SPLASHSCREEN_LOGO_URL);
        if (AppParameters.IS_SIGNATURE_VISIBLE) {
            downloadSplashScreenImageAtURL(GenericConst.SPLASH_SCREEN_SIGNATURE_LOGO_URL_PREF_NAME, AppParameters.SPLASHSCREEN_SIGNATURE_LOGO_URL);
        } else {
            //mark the signature logo as hidden
            systemPrefs.edit().putString(GenericConst.SPLASH_SCREEN_SIGNATURE_LOGO_URL_PREF_NAME, "gone").apply();
        }
    }

    /**
     * Expects a URL with a query string whose first query parameter is a numeric timestamp. An
     * empty URL returns early and leaves the stored preference unchanged.
     */
    private void downloadSplashScreenImageAtURL(String key, String url) {
        if (Utils.isEmptyString(url)) return;

        Uri splashScreenUri = Uri.parse(url);

        // For a URL ending in img.png?t=42, the remote URL is everything before the last '?', and
        // the timestamp is the value 42 of the first parameter name returned.
        String imageRemoteURL = url.substring(0, url.lastIndexOf('?'));
        List<String> queryParametersList = new ArrayList<>(splashScreenUri.getQueryParameterNames());
        String imageTimestampStr = splashScreenUri.getQueryParameter(queryParametersList.get(0));
        long imageTimestampLong = Long.parseLong(imageTimestampStr);

        ImageFetcher imageFetcher = new ImageFetcher(genericMagDataHolder,
                                                     imageRemoteURL,
                                                     imageTimestampLong,
                                                     Bitmap.CompressFormat.PNG);

        // A fetcher is started and kept in the list only when it reports the image as not yet
        // downloaded. The preference is written with the bare URL in both cases.
        if (!imageFetcher.isImageDownloaded()) {
            imageFetcher.loadImage();
            imageFetcherList.add(imageFetcher);
        }

        systemPrefs.edit().putString(key, imageRemoteURL).apply();
    }

    /**
     * Serialises every loaded issue to one JSON array and saves it, encrypted, under the content
     * list file name without blocking the caller.
     */
    void storeContentList() {
        //Write and store the issue list in a file
        JSONArray issueList = new JSONArray();
        List<Issue> loadedIssuesList = genericMagDataHolder.getLoadedIssuesList();
        for (Issue issue : loadedIssuesList) {
            JSONObject issueJSON = issue.parseToJSON();
            issueList.put(issueJSON);
        }

        GenericFileUtils.saveEncryptedDataInPrivateStorageAsynchronously(genericMagDataHolder,
                                                                         LOADED_ISSUES_LIST_FILE_NAME,
                                                                         issueList.toString(),
                                                                         null);
    }

    /**
     * Builds the rubric-list request from the rubrics and categories now in memory, leaving out
     * any id list that is empty. saveToInternalStorage keeps the reply, so the startup path can
     * read it back through getCachedData.
     */
    private WebserviceProxy getRubricListProxy() {
        List<String> rubricIdList = new ArrayList<>();
        List<String> categoryIdList = new ArrayList<>();
        List<IssueRubric> issueRubrics = genericMagDataHolder.getIssueRubrics();
        for (IssueRubric issueRubric : issueRubrics) {
            rubricIdList.add(issueRubric.getRubricId());
        }
        List<IssueCategory> issueCategories = genericMagDataHolder.getIssueCategories();
        for (IssueCategory issueCategory : issueCategories) {
            categoryIdList.add(issueCategory.getCategoryId());
        }
        Map<String, String> params = new HashMap<>();
        if (!rubricIdList.isEmpty()) {
            params.put("rubricIds", new JSONArray(rubricIdList).toString());
        }
        if (!categoryIdList.isEmpty()) {
            params.put("categoryIds", new JSONArray(categoryIdList).toString());
        }
        addCorporateUserToken(params);

        return new WebserviceProxy.WebserviceProxyBuilder(genericMagDataHolder, AppParameters.FETCH_RUBRIC_LIST_URL)
                .withParameters(params)
                .saveToInternalStorage()
                .responseCallback(this)
                .withTaskCode(FETCH_RUBRIC_LIST_TASK_CODE).build();
    }

    /**
     * Both stored flags default to false. A first run where either build flag is true therefore
     * counts as a change and resets the cached content.
     */
    private void resetLocalDataOnAppStatusChange() {
        boolean isMozzoReader = systemPrefs.getBoolean(GenericConst.IS_MOZZO_READER_PREF_NAME, false);
        boolean isFreeApp = systemPrefs.getBoolean(GenericConst.IS_FREE_APP_PREF_NAME, false);

        if (isMozzoReader != AppParameters.IS_MOZZO_READER_DEVICE || isFreeApp != AppParameters.IS_APPLICATION_FREE) {
            // The flags are written after the reset, which clears all the preferences.
            Utils.executeTask(() -> {
                resetContentsCachedData();

                SharedPreferences.Editor editor = systemPrefs.edit();
                editor.putBoolean(GenericConst.IS_MOZZO_READER_PREF_NAME, AppParameters.IS_MOZZO_READER_DEVICE);
                editor.putBoolean(GenericConst.IS_FREE_APP_PREF_NAME, AppParameters.IS_APPLICATION_FREE);
                editor.apply();
            });
        }
    }

    /**
     * Walks the overview entries with a ListIterator so that preview entries whose rubric or
     * category is missing or empty can be removed during the walk. Kept entries get their title,
     * count, displayed ids and style from the model, and their ids and names are collected for the
     * shortcuts.
     */
    private void completeOverviewEntries() {
        ListIterator<OverviewEntry> overviewEntryIterator = genericMagDataHolder.getOverviewEntries().listIterator();
        RubricShortcutEntry shortcutsEntry = null;
        Map<String, String> rubricAndCategoryNames = new HashMap<>();
        while (overviewEntryIterator.hasNext()) {
            OverviewEntry overviewEntry = overviewEntryIterator.next();
            if (overviewEntry.entryType == OverviewEntry.EntryType.RUBRIC_SHORTCUT) {
                // If more than one shortcut entry exists, only the last one seen is resolved.
                shortcutsEntry = (RubricShortcutEntry) overviewEntry;
                continue;
            }

            if (overviewEntry.entryType == OverviewEntry.EntryType.RUBRIC_PREVIEW) {
                IssueRubric rubric = genericMagDataHolder.getRubricById(overviewEntry.identifier);
                if (rubric.isNil() || rubric.getIssueCount() == 0) {
                    overviewEntryIterator.remove();
                } else {
                    RubricPreviewEntry previewEntry = (RubricPreviewEntry) overviewEntry;
                    previewEntry.title = rubric.getRubricName();
                    previewEntry.issueCount = rubric.getIssueCount();

                    previewEntry.clearDisplayedContentIds();
                    // getOverviewIssueDisplayRange must not exceed the number of content ids,
                    // because subList throws otherwise. For example, a range of 3 over 10 ids
                    // displays the first 3.
                    List<String> contentIdsToDisplay = rubric.getContentIds().subList(0, rubric.getOverviewIssueDisplayRange());
                    previewEntry.addDisplayedContentIds(contentIdsToDisplay);

                    previewEntry.color = rubric.getColor();
                    previewEntry.backgroundColor = rubric.getBackgroundColor();
                    previewEntry.titleFontName = rubric.getTitleFontName();
                    previewEntry.iconUrl = rubric.getIconUrl();

                    rubricAndCategoryNames.put(rubric.getRubricId(), rubric.getRubricName());
                }
            }

            if (overviewEntry.entryType == OverviewEntry.EntryType.CATEGORY_PREVIEW) {
                IssueCategory category = genericMagDataHolder.getCategoryById(overviewEntry.identifier);
                if (category.isNil() || category.getIssueCount() == 0) {
                    overviewEntryIterator.remove();
                } else {
                    CategoryPreviewEntry previewEntry = (CategoryPreviewEntry) overviewEntry;
                    previewEntry.title = category.getCategoryName();
                    previewEntry.issueCount = category.getIssueCount();

                    previewEntry.clearDisplayedContentIds();
                    List<String> contentIdsToDisplay = category.getContentIds().subList(0, category.getOverviewIssueDisplayRange());
                    previewEntry.addDisplayedContentIds(contentIdsToDisplay);

                    previewEntry.color = category.getColor();
                    previewEntry.backgroundColor = category.getBackgroundColor();
                    previewEntry.titleFontName = category.getTitleFontName();
                    previewEntry.iconUrl = category.getIconUrl();

                    rubricAndCategoryNames.put(category.getCategoryId(), category.getCategoryName());
                }
            }
        }
        // Called after the loop, so the map holds the names of every preview that was kept.
        resolveRubricShortcuts(rubricAndCategoryNames, shortcutsEntry);
    }

    /**
     * Keeps only the shortcuts whose id belongs to a kept preview and replaces their label with
     * the current name. For example, shortcuts {r1, r2} with only r1 kept become {r1 → r1's name}.
     * A null entry means there is nothing to resolve.
     */
    private void resolveRubricShortcuts(Map<String, String> rubricAndCategoryNamesMap,
                                        RubricShortcutEntry rubricShortcutEntry) {
        if (rubricShortcutEntry == null) return;

        Iterator<Map.Entry<String, String>> shortcutIterator = rubricShortcutEntry.getAllShortcuts().entrySet().iterator();
        while (shortcutIterator.hasNext()) {
            Map.Entry<String, String> entry = shortcutIterator.next();
            if (rubricAndCategoryNamesMap.containsKey(entry.getKey())) {
                entry.setValue(rubricAndCategoryNamesMap.get(entry.getKey()));
            } else {
                shortcutIterator.remove();
            }
        }
    }

    /**
     * Zeroes the timestamp of each issue on storage, empties the stored content list
     * synchronously, clears the loaded list, then clears every system preference. That includes
     * the splash URLs and the status flags.
     */
    protected void resetContentsCachedData() {
        List<Issue> issuesList = localStorageManager.getOnStorageIssuesList();
        for (Issue issue : issuesList) {
            issue.issueTimestamp = 0;
        }

        //empty the stored content list
        GenericFileUtils.saveEncryptedDataInPrivateStorage(genericMagDataHolder, LOADED_ISSUES_LIST_FILE_NAME, "");
        genericMagDataHolder.clearLoadedIssuesList();
        systemPrefs.edit().clear().apply();
    }

    /**
     * Sends two parallel arrays where position i in each refers to the same loaded issue. For
     * example, contentIds ["a","b"] and contentTs [120,340]. With nothing loaded, the request
     * still goes out with two empty arrays.
     */
    protected void checkUpdateForCachedIssuesWithMinDelayApplied() {
        List<String> contentIds = new ArrayList<>();
        List<Long> contentTimestamps = new ArrayList<>();
        List<Issue> loadedIssuesList = genericMagDataHolder.getLoadedIssuesList();
        for (Issue issue : loadedIssuesList) {
            contentIds.add(issue.contentId);
            contentTimestamps.add(issue.issueTimestamp);
        }

        Map<String, String> params = new HashMap<>();
        JSONArray contentIdsArray = new JSONArray(contentIds);
        JSONArray contentTimesArray = new JSONArray(contentTimestamps);
        params.put("contentIds", contentIdsArray.toString());
        params.put("contentTs", contentTimesArray.toString());
        addCorporateUserToken(params);

        WebserviceProxy proxy = new WebserviceProxy.WebserviceProxyBuilder(genericMagDataHolder, AppParameters.CHECK_CONTENT_UPDATE_URL)
                .withParameters(params)
                .withTaskCode(CHECK_CONTENT_UPDATE_TASK_CODE)
                .responseCallback(this).build();
        proxy.callWebservice();
    }

    /**
     * An empty token sends nothing. This request has no response callback, so its reply never
     * reaches onJSONObjectReturned.
     */
    protected void sendRegistrationToServer(String deviceToken) {
        if (!Utils.isEmptyString(deviceToken)) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("regId", deviceToken);

            WebserviceProxy proxy = new WebserviceProxy.WebserviceProxyBuilder(genericMagDataHolder, AppParameters.REGISTER_TO_PUSH_URL)
                    .withParameters(parameters)
                    .build();
            proxy.callWebservice();
        }
    }

    @Override
    public void onServiceError(WebserviceProxy.WebserviceResult result) {}

    @Override
    public void onNetworkError(WebserviceProxy.WebserviceResult result) {
        // Only a network error of the app data request can show the dialog, and only when there
        // are no overview entries to show.
        if (getBaseContext() != null && result.taskCode == APPLICATION_DATA_TASK_CODE && result.errorCode == WebserviceProxy.NETWORK_ERROR_CODE) {
            if (genericMagDataHolder.getOverviewEntries().isEmpty()) {
                //display the dialog on the main looper thread
                Handler mainLooperThreadHandler = HandlerCompat.createAsync(Looper.getMainLooper());
                // Requires the base context to be the MainActivity, because it is cast before the
                // dialog is shown.
                mainLooperThreadHandler.post(() -> ((MainActivity) getBaseContext()).displayNetworkErrorDialog());
            }
        }
    }

}

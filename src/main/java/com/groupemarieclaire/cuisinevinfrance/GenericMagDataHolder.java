/*
 * Keeps the parsed app data for the whole process. Parsers such as FetchContentIdsJSONParser and
 * FetchContentJSONParser fill it through the add methods, then fill in place the rubrics,
 * categories and issues it hands back. Screens read copies or look items up by id. Each collection
 * locks on itself, so a single add or clear is atomic and every walk over a list takes that same
 * lock. Clearing and refilling are separate calls, so a reader between them sees an empty list.
 * Other classes reach the holder through getSharedInstance.
 */
package com.groupemarieclaire.cuisinevinfrance;

import android.app.Application;
import android.text.TextUtils;

import com.melvarex.model.Issue;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.PlusSectionCategory;
import com.melvarex.model.RssFeed;
import com.melvarex.model.StoreSubscription;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Application, and the in-memory store of the app data: rubrics, categories, overview
 * entries, subscriptions, feeds, "more" sections and the loaded issues. Read from background
 * threads too, so every list is synchronized. Lookups never return null: an unknown id gives a nil
 * object. Lookups return the very instances that were added.
 */
public class GenericMagDataHolder extends Application {

    /**
     * Set from the constructor, so it is non-null as soon as the Application object exists, even
     * before onCreate. Volatile so background threads see the assignment.
     */
    private static volatile GenericMagDataHolder sharedInstance;

    /**
     * A synchronized wrapper only makes single calls atomic. Iterating needs a lock on the list
     * itself, which is why the getters and lookups below hold one.
     */
    private final List<IssueRubric> issueRubrics = Collections.synchronizedList(new ArrayList<>());
    private final List<IssueCategory> issueCategories = Collections.synchronizedList(new ArrayList<>());
    private final List<OverviewEntry> overviewEntries = Collections.synchronizedList(new ArrayList<>());
    private final List<StoreSubscription> storeSubscriptions = Collections.synchronizedList(new ArrayList<>());
    private final List<RssFeed> rssFeeds = Collections.synchronizedList(new ArrayList<>());
    private final List<PlusSectionCategory> plusSectionCategories = Collections.synchronizedList(new ArrayList<>());
    private final List<Issue> loadedIssues = Collections.synchronizedList(new ArrayList<>());
    /**
     * LinkedHashMap keeps the order of first insertion. Putting an existing URL again replaces its
     * algorithm name but keeps its place.
     */
    private final Map<String, String> protectedUrls = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * One map shared by every rubric and category. A tag id parsed again overwrites its label for
     * all of them. ConcurrentHashMap rejects null keys and values.
     */
    private final Map<String, String> tagLabels = new ConcurrentHashMap<>();
    private volatile boolean appStartupCompleted;

    /**
     * Publishing this here lets code that runs before onCreate still reach the holder.
     */
    public GenericMagDataHolder() {
        sharedInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedInstance = this;
    }

    /**
     * The single Application instance.
     */
    public static GenericMagDataHolder getSharedInstance() {
        return sharedInstance;
    }

    // Startup

    /**
     * False until the first overview was delivered after the app started.
     */
    public boolean isAppStartupCompleted() {
        return appStartupCompleted;
    }

    public void setAppStartupCompleted(boolean appStartupCompleted) {
        this.appStartupCompleted = appStartupCompleted;
    }

    // Rubrics and categories

    public void addIssueRubric(IssueRubric rubric) {
        issueRubrics.add(rubric);
    }

    public void clearIssueRubrics() {
        issueRubrics.clear();
    }

    /**
     * A copy, in insertion order.
     */
    public List<IssueRubric> getIssueRubrics() {
        synchronized (issueRubrics) {
            return new ArrayList<>(issueRubrics);
        }
    }

    /**
     * The first rubric with that id wins if ids repeat. A miss builds a new nil rubric each call,
     * with an empty id, so callers test isNil() instead of comparing references.
     */
    public IssueRubric getRubricById(String rubricId) {
        synchronized (issueRubrics) {
            for (IssueRubric rubric : issueRubrics) {
                if (TextUtils.equals(rubric.getRubricId(), rubricId)) {
                    return rubric;
                }
            }
        }
        return new IssueRubric("");
    }

    /**
     * The first rubric whose issues hold the id.
     */
    public IssueRubric getRubricForContentId(String contentId) {
        // Rubrics are scanned in the order they were added. A content id listed by several rubrics
        // maps to the earliest of them.
        synchronized (issueRubrics) {
            for (IssueRubric rubric : issueRubrics) {
                if (rubric.getContentIds().contains(contentId)) {
                    return rubric;
                }
            }
        }
        return new IssueRubric("");
    }

    public void addIssueCategory(IssueCategory category) {
        issueCategories.add(category);
    }

    /**
     * Empties the category list.
     */
    public void clearIssueCategories() {
        issueCategories.clear();
    }

    /**
     * A copy, in insertion order.
     */
    public List<IssueCategory> getIssueCategories() {
        synchronized (issueCategories) {
            return new ArrayList<>(issueCategories);
        }
    }

    public IssueCategory getCategoryById(String categoryId) {
        synchronized (issueCategories) {
            for (IssueCategory category : issueCategories) {
                if (TextUtils.equals(category.getCategoryId(), categoryId)) {
                    return category;
                }
            }
        }
        // A new nil category on every miss. OnIssueAction uses isNil() on it to tell a category id
        // from a rubric id.
        return new IssueCategory("");
    }

    /**
     * Reads a rubric's or category's {"tagId":"label",...} object: records each label and returns
     * the ids in order.
     */
    public List<String> parseTags(JSONObject tagsObject) throws JSONException {
        List<String> tagIds = new ArrayList<>();
        // Labels are recorded as keys are read. If getString throws partway, the labels already
        // put stay in tagLabels.
        Iterator<String> keys = tagsObject.keys();
        while (keys.hasNext()) {
            String tagId = keys.next();
            tagLabels.put(tagId, tagsObject.getString(tagId));
            tagIds.add(tagId);
        }
        return tagIds;
    }

    /**
     * A new map of tag id to label for the known ids among tagIds.
     */
    public Map<String, String> getTagsForIds(List<String> tagIds) {
        HashMap<String, String> tags = new HashMap<>();
        for (String tagId : tagIds) {
            // The null check is needed because ConcurrentHashMap.get(null) throws. Unknown ids are
            // skipped. Repeated ids collapse into one entry, and the HashMap does not keep the
            // order of tagIds.
            String label = tagId == null ? null : tagLabels.get(tagId);
            if (label != null) {
                tags.put(tagId, label);
            }
        }
        return tags;
    }

    // Overview

    public void addOverviewEntry(OverviewEntry entry) {
        overviewEntries.add(entry);
    }

    public void clearOverviewEntries() {
        overviewEntries.clear();
    }

    /**
     * The live list in display order (callers remove entries through it).
     */
    public List<OverviewEntry> getOverviewEntries() {
        // Not a copy, so anyone iterating it must synchronize on the returned list, as
        // getOverviewEntryById does.
        return overviewEntries;
    }

    public OverviewEntry getOverviewEntryById(String identifier) {
        synchronized (overviewEntries) {
            for (OverviewEntry entry : overviewEntries) {
                if (TextUtils.equals(entry.identifier, identifier)) {
                    return entry;
                }
            }
        }
        return new OverviewEntry();
    }

    // Store subscriptions

    /**
     * Puts the offer into the subscription delivering the same rubrics, creating it if needed.
     */
    public void addStoreSubscriptionOffer(StoreSubscription.StoreSubscriptionOffer offer) {
        // The whole match-or-create runs under one lock, so two threads adding offers for the same
        // rubrics cannot both create a subscription.
        synchronized (storeSubscriptions) {
            for (StoreSubscription subscription : storeSubscriptions) {
                if (subscription.addOfferIfSameSubscription(offer)) {
                    return;
                }
            }
            // The new subscription is built from this offer's rubrics, so adding the offer to it
            // is expected to match. The list keeps the order in which subscriptions were first
            // created.
            StoreSubscription subscription = new StoreSubscription(offer.rubrics);
            subscription.addOfferIfSameSubscription(offer);
            storeSubscriptions.add(subscription);
        }
    }

    public void clearStoreSubscriptionsList() {
        storeSubscriptions.clear();
    }

    /**
     * A copy, in the order of their first offer.
     */
    public List<StoreSubscription> getStoreSubscriptions() {
        synchronized (storeSubscriptions) {
            return new ArrayList<>(storeSubscriptions);
        }
    }

    // RSS feeds, "more" sections, protected URLs

    public void addRssFeed(RssFeed rssFeed) {
        rssFeeds.add(rssFeed);
    }

    public void clearRssFeedsList() {
        rssFeeds.clear();
    }

    /**
     * A copy, in reply order.
     */
    public List<RssFeed> getRssFeedList() {
        synchronized (rssFeeds) {
            return new ArrayList<>(rssFeeds);
        }
    }

    public void addPlusSectionCategory(PlusSectionCategory category) {
        plusSectionCategories.add(category);
    }

    public void clearPlusSectionCategoryList() {
        plusSectionCategories.clear();
    }

    /**
     * Records a URL (the search page) and the name of its protection algorithm.
     */
    public void addProtectedUrl(String url, String protectionAlgorithm) {
        protectedUrls.put(url, protectionAlgorithm);
    }

    public void clearProtectedUrlList() {
        protectedUrls.clear();
    }

    /**
     * A copy: URL → protection algorithm name, in the order added.
     */
    public Map<String, String> getProtectedUrls() {
        synchronized (protectedUrls) {
            return new LinkedHashMap<>(protectedUrls);
        }
    }

    // Loaded issues

    /**
     * Adds the issue unless one with its contentId is loaded; tells whether it was added.
     */
    public boolean addLoadedIssue(Issue issue) {
        synchronized (loadedIssues) {
            // contains relies on Issue.equals. A nil issue is never stored, so lookups cannot
            // return one from the list.
            if (issue.isNil() || loadedIssues.contains(issue)) {
                return false;
            }
            return loadedIssues.add(issue);
        }
    }

    /**
     * Adds the issue, or copies it into the loaded issue with its contentId (that instance stays
     * the one lookups return). Tells whether anything changed.
     */
    public boolean addOrUpdateLoadedIssue(Issue issue) {
        if (issue.isNil()) {
            return false;
        }
        synchronized (loadedIssues) {
            // indexOf uses Issue.equals, the same match as addLoadedIssue, so a newly parsed copy
            // finds the stored instance.
            int index = loadedIssues.indexOf(issue);
            if (index < 0) {
                return loadedIssues.add(issue);
            }
            Issue loadedIssue = loadedIssues.get(index);
            JSONObject newData = issue.parseToJSON();
            // Both issues are serialized and the strings compared. Equal JSON means nothing
            // changed, and the stored instance is left untouched. Serialization runs while the
            // lock is held.
            if (loadedIssue == issue || newData.toString().equals(loadedIssue.parseToJSON().toString())) {
                return false;
            }
            try {
                // The stored instance is updated in place, so every screen or rubric holding it
                // sees the new data without another lookup.
                loadedIssue.fillObjectFromJSON(newData);
            } catch (JSONException e) {
                return false;
            }
            return true;
        }
    }

    public void clearLoadedIssuesList() {
        loadedIssues.clear();
    }

    /**
     * A new mutable copy: callers shuffle it or walk it on other threads.
     */
    public List<Issue> getLoadedIssuesList() {
        synchronized (loadedIssues) {
            return new ArrayList<>(loadedIssues);
        }
    }

    /**
     * The loaded issue, or supplement of a loaded issue, with that id; a nil issue if none.
     */
    public Issue getIssueByContentId(String contentId) {
        // Null or empty returns at once with a new nil issue, without taking the lock.
        if (TextUtils.isEmpty(contentId)) {
            return new Issue();
        }
        synchronized (loadedIssues) {
            // Top-level issues are checked first. If a supplement shares an id with a loaded
            // issue, the loaded issue is returned.
            for (Issue issue : loadedIssues) {
                if (TextUtils.equals(issue.contentId, contentId)) {
                    return issue;
                }
            }
            // Only one level of supplements is searched. The supplement instance itself is
            // returned, not its parent.
            for (Issue issue : loadedIssues) {
                for (Issue supplement : issue.getSupplementsList()) {
                    if (TextUtils.equals(supplement.contentId, contentId)) {
                        return supplement;
                    }
                }
            }
        }
        return new Issue();
    }
}

/*
 * Builds a catalog screen from the catalog entry whose id is passed in the fragment arguments. It
 * walks that entry's ordered ids and adds a preview module for each rubric or category that has
 * issues, or a header or shortcut list described by per-entry JSON. onCreate resolves the data and
 * registers on the EventBus, onCreateView inflates the container, and onViewCreated runs the first
 * build; onTagsSelected runs the build again with a new tag filter. Each rubric and category
 * module gets a delegate kept in a list, so unlock, download and data-loaded events can be passed
 * on to every module on screen.
 */
package com.melvarex.controllers;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.events.DataLoadedEvent;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.model.ALaUneEntry;
import com.melvarex.model.CatalogEntry;
import com.melvarex.model.CategoryPreviewEntry;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.RubricPreviewEntry;
import com.melvarex.model.RubricShortcutEntry;
import com.melvarex.views.overview.ALaUneView;
import com.melvarex.views.overview.CatalogFragmentView;
import com.melvarex.views.overview.CategoryPreviewView;
import com.melvarex.views.overview.RubricPreviewView;
import com.melvarex.views.overview.RubricShortcutsView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogFragment extends Fragment implements TagSelectionDialogFragment.TagSelectionListener {

    private GenericMagDataHolder genericMagDataHolder;

    /**
     * Catalog entry rendered by every build pass; it must be resolved in onCreate before
     * onViewCreated reads it, or the first dereference throws.
     */
    CatalogEntry data;

    private CatalogFragmentView catalogView;

    /**
     * Delegate of the header module. It stays null until a build pass meets an A_LA_UNE entry
     * while no tag is selected, which is why the event handlers null-check it.
     */
    private ALaUneModuleDelegate aLaUneModuleDelegate;

    /**
     * One delegate per preview module of the current build. Both lists are emptied at the start of
     * each build, so events only reach delegates whose views were just added.
     */
    private List<RubricPreviewModuleDelegate> rubricPreviewModuleDelegateList;
    private List<CategoryPreviewModuleDelegate> categoryPreviewModuleDelegateList;

    /**
     * Tags offered in the filter dialog, as returned by getTagsForIds for the tag ids collected
     * from displayed rubrics; an empty map means no filter button is added.
     */
    private Map<String, String> tags;
    /**
     * Tags currently filtering the catalog; empty means unfiltered. Each preview delegate receives
     * this list object, so replacing it in onTagsSelected only reaches delegates created by the
     * rebuild that follows.
     */
    private List<String> tagSelected;


    /**
     * Stores the id under "overview_identifier" so the framework can recreate the fragment with
     * the same id; onCreate throws when the arguments are absent.
     */
    public static CatalogFragment newInstance(String overviewEntryId) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle args = new Bundle();
        args.putString("overview_identifier", overviewEntryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args == null) {
            throw new IllegalArgumentException("No arguments found to create CatalogFragment");
        }

        String overviewEntryId = args.getString("overview_identifier");
        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();

        rubricPreviewModuleDelegateList = new ArrayList<>();
        categoryPreviewModuleDelegateList = new ArrayList<>();

        tagSelected = new ArrayList<String>();
        tags = new HashMap<String, String>();

        // Fields of a new instance start null, so a recreated fragment looks the entry up again
        // from the shared data holder.
        if(data == null) {
            setData(overviewEntryId);
        }

        // Registered from onCreate to onDestroy, so events can arrive while no view exists; the
        // handlers then act on delegates of the last build.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a CatalogFragmentView, otherwise this cast throws
        // ClassCastException.
        catalogView = (CatalogFragmentView) inflater
                .inflate(R.layout.catalog_fragment_layout, container, false);

        catalogView.setCatalogFragmentViewCallback(catalogFragmentViewCallback);

        return catalogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the filter saved in onSaveInstanceState; without saved state the filter starts
        // empty, replacing the list made in onCreate.
        if(savedInstanceState != null) {
            tagSelected = savedInstanceState.getStringArrayList("tagSelected");
        }
        else {
            tagSelected = new ArrayList<>();
        }

        // JSON errors from entriesData are rethrown unchecked, so malformed catalog data stops
        // view creation with an exception.
        try{
            createViewFromData();
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);

        // Saved so that onViewCreated rebuilds with the same filter after recreation.
        outState.putStringArrayList("tagSelected", (ArrayList<String>) tagSelected);
    }


    private void setData(String overviewIdentifier) {
        // The cast assumes the id names a CatalogEntry; any other entry type throws
        // ClassCastException.
        data = (CatalogEntry) GenericMagDataHolder.getSharedInstance().getOverviewEntryById(overviewIdentifier);
    }


    /**
     * Unlocking content changes cover states, so each rubric and category module regenerates its
     * cover adapters; the header module is not touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockContentEventReceived(UnlockContentEvent unlockContentEvent) {

        for(RubricPreviewModuleDelegate delegate: rubricPreviewModuleDelegateList) {
            delegate.refreshCovers();
        }

        for(CategoryPreviewModuleDelegate delegate: categoryPreviewModuleDelegateList) {
            delegate.refreshCovers();
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread instead of running it inside the poster's
     * call, so downloads are handled in posting order without blocking the sender. The header,
     * then each rubric module, then each category module gets the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onIssueDownloadEventReceived(IssueDownloadEvent issueDownloadEvent) {

        if(aLaUneModuleDelegate != null) {
            aLaUneModuleDelegate.handleDownloadEvent(issueDownloadEvent);
        }

        for(RubricPreviewModuleDelegate delegate: rubricPreviewModuleDelegateList) {
            delegate.handleDownloadEvent(issueDownloadEvent);
        }

        for(CategoryPreviewModuleDelegate delegate: categoryPreviewModuleDelegateList) {
            delegate.handleDownloadEvent(issueDownloadEvent);
        }
    }

    /**
     * After new data arrives, the header reloads and every preview module rebuilds its covers from
     * the shared data holder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataLoaded(DataLoadedEvent dataLoadedEvent) {

        if(aLaUneModuleDelegate != null) {
            aLaUneModuleDelegate.refreshALaUne();
        }

        for(RubricPreviewModuleDelegate delegate: rubricPreviewModuleDelegateList) {
            delegate.refreshCovers();
        }

        for(CategoryPreviewModuleDelegate delegate: categoryPreviewModuleDelegateList) {
            delegate.refreshCovers();
        }


    }

    /**
     * Rebuilds every module from scratch. Each id is first tried as a rubric; only if that rubric
     * is nil or has no issues is it tried as a category, and failing that as a JSON entry.
     * Example: order [r1, c1, h], where r1 is a rubric with 3 issues, c1 a category with issues
     * and h an "aLaUne" JSON entry, adds a rubric preview, a category preview and then a header,
     * the last only while no tag is selected.
     */
    private void createViewFromData() throws JSONException {

        // The parent must be a FullscreenFragment; it supplies the screen color and the toolbar,
        // and the cast throws for any other parent.
        FullscreenFragment fullscreenFragment = (FullscreenFragment) (getParentFragment());

        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for an unrecognized one.
        if(data.color != null && !data.color.isEmpty()) {
            fullscreenFragment.setColor(Color.parseColor(data.color));
        }

        Map<String, String> availableRubrics = new HashMap<>();

        // Delegates of the previous pass are dropped so handlers no longer update views that
        // clearView is about to remove.
        if(!rubricPreviewModuleDelegateList.isEmpty()) {
            rubricPreviewModuleDelegateList.clear();
        }

        if(!categoryPreviewModuleDelegateList.isEmpty()) {
            categoryPreviewModuleDelegateList.clear();
        }

        // Clearing before the loop keeps a rebuild after a tag change from stacking duplicate
        // modules.
        catalogView.clearView();
        tags.clear();

        // A set so tags shared by several rubrics are collected once.
        Set<String> tagList = new HashSet<>();

        for(int entryIndex = 0; entryIndex < data.entriesOrder.size(); entryIndex++) {

            String entryId = data.entriesOrder.get(entryIndex);

            // The result is dereferenced without a null check; ids that are not usable rubrics are
            // told apart through isNil() and getIssueCount().
            IssueRubric issueRubric = genericMagDataHolder.getRubricById(entryId);

            // -1 means no color. The rubric's own color wins, then the catalog color: a rubric
            // color of -1 with catalog color "#FF0000" yields the parsed red, and with no catalog
            // color the value stays -1.
            int rubricColor = -1;

            if(issueRubric.getColor() != -1) {
                rubricColor = issueRubric.getColor();
            }
            else if(data.color != null && !data.color.isEmpty()) {
                rubricColor = Color.parseColor(data.color);
            }

            if(!issueRubric.isNil() && issueRubric.getIssueCount() > 0) {

                RubricPreviewEntry rubricPreviewEntry = new RubricPreviewEntry();

                rubricPreviewEntry.entryType = OverviewEntry.EntryType.RUBRIC_PREVIEW;
                rubricPreviewEntry.identifier = issueRubric.getRubricId();
                rubricPreviewEntry.title = issueRubric.getRubricName();
                rubricPreviewEntry.issueCount = issueRubric.getIssueCount();
                rubricPreviewEntry.clearDisplayedContentIds();
                // Requires getOverviewIssueDisplayRange() to be no greater than the number of
                // content ids, since subList throws IndexOutOfBoundsException otherwise.
                rubricPreviewEntry.addDisplayedContentIds(issueRubric.getContentIds().subList(
                        0, issueRubric.getOverviewIssueDisplayRange()));
                rubricPreviewEntry.color = rubricColor;
                rubricPreviewEntry.backgroundColor = issueRubric.getBackgroundColor();
                rubricPreviewEntry.titleFontName = issueRubric.getTitleFontName();
                rubricPreviewEntry.iconUrl = issueRubric.getIconUrl();

                configureRubricPreviewView(rubricPreviewEntry);

                availableRubrics.put(issueRubric.getRubricId(), issueRubric.getRubricName());

                // Only rubric tags feed the filter dialog; categories contribute none.
                if(issueRubric.getTags().size() > 0) {
                    tagList.addAll(issueRubric.getTags());
                }

            }
            else {

                // Reached for ids that produced no rubric module; this lookup is likewise
                // dereferenced without a null check.
                IssueCategory issueCategory = genericMagDataHolder.getCategoryById(entryId);


                int categoryColor = -1;

                if(issueCategory.getColor() != -1) {
                    categoryColor = issueCategory.getColor();
                }
                else if(data.color != null && !data.color.isEmpty()) {
                    categoryColor = Color.parseColor(data.color);
                }


                if(!issueCategory.isNil() && issueCategory.getIssueCount() > 0) {

                    CategoryPreviewEntry categoryPreviewEntry = new CategoryPreviewEntry();

                    categoryPreviewEntry.entryType = OverviewEntry.EntryType.CATEGORY_PREVIEW;
                    categoryPreviewEntry.identifier = issueCategory.getCategoryId();
                    categoryPreviewEntry.title = issueCategory.getCategoryName();
                    categoryPreviewEntry.issueCount = issueCategory.getIssueCount();
                    categoryPreviewEntry.clearDisplayedContentIds();
                    categoryPreviewEntry.addDisplayedContentIds(issueCategory.getContentIds().subList(
                            0, issueCategory.getOverviewIssueDisplayRange()));
                    categoryPreviewEntry.color = categoryColor;
                    categoryPreviewEntry.backgroundColor = issueCategory.getBackgroundColor();
                    categoryPreviewEntry.titleFontName = issueCategory.getTitleFontName();

                    categoryPreviewEntry.iconUrl = issueCategory.getIconUrl();

                    configureCategoryPreviewView(categoryPreviewEntry);

                    availableRubrics.put(issueRubric.getRubricId(), issueRubric.getRubricName());
                }
                else if(data.entriesData != null && data.entriesData.has(entryId)) {
                    JSONObject dataAsJson = data.entriesData.getJSONObject(entryId);

                    String typeString = dataAsJson.getString("type");

                    OverviewEntry.EntryType entryType = getEntryTypeByName(typeString);

                    switch (entryType) {
                        case A_LA_UNE:
                            // The header and the shortcut list are skipped while a tag filter is
                            // active, leaving only preview modules.
                            if(tagSelected.size() == 0) {
                                ALaUneEntry aLaUneEntry = new ALaUneEntry();
                                aLaUneEntry.contentId = dataAsJson.getString("contentId");
                                aLaUneEntry.color = data.color;

                                configureALaUneView(aLaUneEntry);
                            }
                            break;
                        case RUBRIC_SHORTCUT:
                            if(tagSelected.size() == 0) {
                                RubricShortcutEntry rubricShortcutEntry = new RubricShortcutEntry();

                                // optJSONArray returns null when "links" is missing or not an
                                // array, which yields zero links.
                                JSONArray links = dataAsJson.optJSONArray("links");
                                int linkCount = links != null ? links.length() : 0;

                                for (int linkIndex = 0; linkIndex < linkCount; linkIndex++) {
                                    rubricShortcutEntry.addShortcut(links.getString(linkIndex));
                                }

                                configureRubricShortcutsView(rubricShortcutEntry);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        }

        // One trailing spacer whenever the order lists more than one id, however many of them
        // produced a view.
        if(data.entriesOrder.size() > 1) {
            catalogView.addSpaceBetweenViews();
        }

        List<String> tagsId = new ArrayList<String>(tagList);

        // tags is replaced by the lookup result, so the filter button and the dialog both reflect
        // this build's rubrics.
        tags = GenericMagDataHolder.getSharedInstance().getTagsForIds(tagsId);

        if(tags.size() > 0) {

            // The button is tinted with the catalog color and opens the tag dialog on click,
            // reporting the click as consumed.
            fullscreenFragment.addToolbarButton(R.id.filter_menu_item, R.drawable.ic_filter, data.color, new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    openTagSelectionDialog();
                    return true;
                }
            });
        }
    }

    /**
     * Maps the JSON "type" value to an entry type; any other string, null included, gives NONE,
     * which the switch ignores.
     */
    private static OverviewEntry.EntryType getEntryTypeByName(String entryTypeString){
        if(TextUtils.equals(entryTypeString, "aLaUne")) {
            return OverviewEntry.EntryType.A_LA_UNE;
        }
        else if(TextUtils.equals(entryTypeString, "rubricShortcuts")) {
            return OverviewEntry.EntryType.RUBRIC_SHORTCUT;
        }
        else {
            return OverviewEntry.EntryType.NONE;
        }
    }


    /**
     * The view is attached before its delegate fills it; each call replaces aLaUneModuleDelegate,
     * so events reach only the most recent header.
     */
    private void configureALaUneView(ALaUneEntry aLaUneEntry) {

        ALaUneView aLaUneViewHeader = new ALaUneView(requireContext());
        catalogView.addChildView(aLaUneViewHeader);

        aLaUneModuleDelegate = new ALaUneModuleDelegate(requireContext());

        aLaUneModuleDelegate.configureALaUneView(aLaUneEntry, aLaUneViewHeader);
    }


    /**
     * Each shortcut pair becomes a link in the catalog color, and clicks come back through
     * rubricShortcutsViewCallback.
     */
    private void configureRubricShortcutsView(RubricShortcutEntry rubricShortcutEntry) {
        catalogView.addSpaceBetweenViews();
        RubricShortcutsView rubricShortcutsView = new RubricShortcutsView(requireContext());

        Map<String, String> shortcuts = rubricShortcutEntry.getAllShortcuts();
        for(Map.Entry<String, String> shortcut: shortcuts.entrySet()) {
            rubricShortcutsView.addLink(shortcut.getKey(), shortcut.getValue(), data.color);
        }

        catalogView.addChildView(rubricShortcutsView);


        rubricShortcutsView.setRubricShortcutsViewCallback(rubricShortcutsViewCallback);

    }


    /**
     * The view is added now, but the delegate fills it in a runnable posted to the view's queue,
     * after the current build returns. The delegate joins the list at once, so an event arriving
     * before that runnable runs meets a delegate without an entry.
     */
    private void configureRubricPreviewView(RubricPreviewEntry rubricPreviewEntry) {

        catalogView.addSpaceBetweenViews();

        RubricPreviewView rubricPreviewView = new RubricPreviewView(requireActivity());

        catalogView.addChildView(rubricPreviewView);

        RubricPreviewModuleDelegate delegate = new RubricPreviewModuleDelegate(requireContext());

        // Passes the current filter list; false marks the module as not the first, so no
        // first-module accessibility description is set.
        delegate.setSelectedTag(tagSelected);

        rubricPreviewModuleDelegateList.add(delegate);

        catalogView.post(()-> {
            delegate.configureRubricPreviewView(rubricPreviewEntry, rubricPreviewView, false);
        });
    }

    /**
     * Same deferred sequence as configureRubricPreviewView; a download event delivered before the
     * posted runnable is ignored, because handleDownloadEvent returns early while the entry is
     * null.
     */
    private void configureCategoryPreviewView(CategoryPreviewEntry categoryPreviewEntry) {

        catalogView.addSpaceBetweenViews();

        CategoryPreviewView categoryPreviewView = new CategoryPreviewView(requireActivity());

        catalogView.addChildView(categoryPreviewView);

        CategoryPreviewModuleDelegate delegate = new CategoryPreviewModuleDelegate(requireContext());

        delegate.setSelectedTag(tagSelected);

        categoryPreviewModuleDelegateList.add(delegate);

        catalogView.post(()-> {
            delegate.configureCategoryPreviewView(categoryPreviewEntry, categoryPreviewView, false);
        });
    }


    @Override
    public void onDestroy() {

        // Unregistering pairs with the registration in onCreate, so the bus stops delivering to
        // this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }




    /**
     * The dialog receives the current tags, selection and catalog color; since this fragment
     * implements the listener, the result comes back through onTagsSelected.
     */
    private void openTagSelectionDialog() {

        TagSelectionDialogFragment tagSelectionDialogFragment = TagSelectionDialogFragment.newInstance(tags, tagSelected, data.color);

        tagSelectionDialogFragment.show(getChildFragmentManager(), "tagSelection");
    }

    @Override
    public void onTagsSelected(List<String> selectedTags) {

        // The new list replaces the old one, and the full rebuild hands it to the freshly created
        // delegates.
        tagSelected = selectedTags;
        try {
            createViewFromData();
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Implements no methods; it is only set on the container view in onCreateView.
     */
    private final CatalogFragmentView.CatalogFragmentViewCallback catalogFragmentViewCallback = new CatalogFragmentView.CatalogFragmentViewCallback() {



    };

    /**
     * Opens the rubric view for the clicked id. The color travels as the decimal string of the
     * parsed int: "#FF0000" parses to 0xFFFF0000 and is sent as "-65536".
     */
    private final RubricShortcutsView.RubricShortcutsViewCallback rubricShortcutsViewCallback = new RubricShortcutsView.RubricShortcutsViewCallback() {

        @Override
        public void onLinkClicked(String shortcutId) {
            UIAction rubricViewAction = new UIAction(UIAction.UIActionType.OPEN_RUBRIC_VIEW);
            rubricViewAction.addParameter("containerId", shortcutId);

            if(data.color != null && !data.color.isEmpty()) {
                rubricViewAction.addParameter("color", String.valueOf(Color.parseColor(data.color)));
            }

            UIActionManager.performUIAction(requireContext(), rubricViewAction);

        }
    };
}

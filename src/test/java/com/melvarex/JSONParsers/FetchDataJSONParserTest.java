package com.melvarex.JSONParsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.actions.UIAction.UIActionType;
import com.melvarex.model.AppParameters;
import com.melvarex.model.BannerEntry;
import com.melvarex.model.HighlightEntry;
import com.melvarex.model.InfoEntry;
import com.melvarex.model.IssueRubric;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.OverviewEntry.EntryType;
import com.melvarex.model.RssFeed;
import com.melvarex.model.StoreSubscription;
import com.melvarex.model.WebLinksEntry;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FetchDataJSONParserTest {

    private static final String SERVER = "http://127.0.0.1:8080/api57/";

    private GenericMagDataHolder holder;

    @Before
    public void setUp() throws Exception {
        holder = GenericMagDataHolder.getSharedInstance();
        FetchDataJSONParser.parseJson(stubAppData());
    }

    @Test
    public void parseJsonFillsParametersAndHolder() {
        assertEquals(SERVER + "fetchContents", AppParameters.FETCH_CONTENT_URL);
        assertEquals(SERVER + "files/previews/", AppParameters.PREVIEW_IMAGES_BASE_URL);
        assertTrue(AppParameters.EDITOR_SUBSCRIPTION_ENABLED);

        List<String> types = new ArrayList<>();
        List<String> identifiers = new ArrayList<>();
        for (OverviewEntry entry : holder.getOverviewEntries()) {
            types.add(entry.entryType.name());
            identifiers.add(entry.identifier);
        }
        assertEquals(Arrays.asList("A_LA_UNE", "RUBRIC_PREVIEW", "RUBRIC_SHORTCUT", "CATEGORY_PREVIEW",
                "SUBSCRIPTION_HIGHLIGHT", "HIGHLIGHT", "BANNER", "ASSOCIATED_APPLICATIONS", "SAS_BANNER", "RSS_FEED",
                "RSS_FEED", "WEB_LINKS", "INFO", "CATALOG", "RUBRIC_PREVIEW"), types);
        assertEquals(Arrays.asList("aLaUne_0", "rub_cuisine", "rubricShortcuts_2", "cat_hors_series",
                "subscriptionHighlight_4", "highlightSubscription", "banner_6", "associatedApplications_7", "sasBanner_8",
                SERVER + "files/rss/cuisine.xml", SERVER + "files/rss/vins.xml", "webLinks_11", "presentation_12",
                "catalog_13", "rub_vins"), identifiers);

        List<String> rubricIds = new ArrayList<>();
        for (IssueRubric rubric : holder.getIssueRubrics()) {
            rubricIds.add(rubric.getRubricId());
        }
        assertEquals(Arrays.asList("rub_cuisine", "rub_vins"), rubricIds);
        assertEquals("cat_hors_series", holder.getIssueCategories().get(0).getCategoryId());
        assertTrue(holder.getCategoryById("unknown").isNil());

        List<StoreSubscription> subscriptions = holder.getStoreSubscriptions();
        assertEquals(1, subscriptions.size());
        assertEquals(2, subscriptions.get(0).getStoreSubscriptionOfferList().size());
        assertTrue(subscriptions.get(0).subscriptionIncludesRubric("rub_vins"));

        List<String> feedTitles = new ArrayList<>();
        for (RssFeed feed : holder.getRssFeedList()) {
            feedTitles.add(feed.getTitle());
        }
        assertEquals(Arrays.asList("Cuisine", "Vins"), feedTitles);
        assertEquals(SERVER + "files/images/logo.png", AppParameters.ABOUT_VIEW_LOGO_URL);
    }

    @Test
    public void actionsAreParsedFromMozzoStrings() {
        HighlightEntry highlight = (HighlightEntry) holder.getOverviewEntryById("highlightSubscription");
        assertEquals(UIActionType.OPEN_STORE_SUBSCRIPTION, highlight.action.getActionType());

        BannerEntry banner = (BannerEntry) holder.getOverviewEntryById("banner_6");
        assertEquals("i101", banner.getBannerImageList().get(0).getAction().getParameterValue("contentId"));
        BannerEntry.BannerImage second = banner.getBannerImageList().get(1);
        assertEquals(UIActionType.OPEN_RUBRIC_VIEW, second.getAction().getActionType());
        assertEquals("rub_vins", second.getAction().getParameterValue("containerId"));
        assertEquals(String.valueOf(Color.parseColor("#A0204A")), second.getAction().getParameterValue("color"));

        WebLinksEntry links = (WebLinksEntry) holder.getOverviewEntryById("webLinks_11");
        assertEquals(SERVER + "files/landing.html", links.getWebLinkList().get(0).action.getParameterValue("action_url"));
        assertEquals("redaction@example.com", links.getWebLinkList().get(1).action.getParameterValue("to"));

        InfoEntry info = (InfoEntry) holder.getOverviewEntryById("presentation_12");
        assertEquals(UIActionType.OPEN_CREDITS_VIEW, info.action.getActionType());
        assertEquals("À propos", info.action.getParameterValue("fullscreen_fragment"));
    }

    @Test
    public void missingRequiredKeyThrowsAndKeepsStoredData() throws Exception {
        JSONObject broken = stubAppData();
        broken.getJSONObject("params").remove("overviewEntriesOrder");
        broken.getJSONObject("display").put("rubricIds", new org.json.JSONArray());

        assertThrows(JSONException.class, () -> FetchDataJSONParser.parseJson(broken));

        assertEquals(15, AppParameters.OVERVIEW_ENTRIES.size());
        assertEquals(15, holder.getOverviewEntries().size());
        assertEquals(2, holder.getIssueRubrics().size());
        assertFalse(holder.getRubricById("rub_vins").isNil());
    }

    private static JSONObject stubAppData() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/fetchApplicationData.json")),
                StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{server}", SERVER));
    }
}

/*
 * Checks how FetchDataJSONParser fills the shared GenericMagDataHolder and AppParameters from the
 * application data JSON. Before each test, setUp parses a stub file, with every "{server}"
 * placeholder replaced, into the shared holder. The first test reads what that parse stored. The
 * second test feeds a broken copy of the same data and checks that the failed parse left the
 * stored data as setUp made them.
 */
package com.melvarex.JSONParsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.model.AppParameters;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.StoreSubscription;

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

    /**
     * Put in place of every "{server}" in the stub text, so an identifier built from a feed URL
     * reads as this prefix followed by the file path.
     */
    private static final String SERVER = "http://127.0.0.1:8080/api57/";

    private GenericMagDataHolder holder;

    @Before
    public void setUp() throws Exception {
        // The holder is one shared instance, so both tests read the result of the parseJson call
        // on the next line.
        holder = GenericMagDataHolder.getSharedInstance();
        FetchDataJSONParser.parseJson(stubAppData());
    }

    @Test
    public void entriesAreIdentifiedAndSubscriptionOffersGrouped() {
        // Identifiers are collected in the holder's order, so the expected list checks the order
        // as well as the values.
        List<String> identifiers = new ArrayList<>();
        for (OverviewEntry entry : holder.getOverviewEntries()) {
            identifiers.add(entry.identifier);
        }
        // A rubric or category module is known by its id, a feed by its URL, the others by key and rank.
        assertEquals(Arrays.asList("aLaUne_0", "rub_cuisine", "rubricShortcuts_2", "cat_hors_series",
                "subscriptionHighlight_4", "highlightSubscription", "banner_6", "associatedApplications_7", "sasBanner_8",
                SERVER + "files/rss/cuisine.xml", SERVER + "files/rss/vins.xml", "webLinks_11", "presentation_12",
                "catalog_13", "rub_vins"), identifiers);

        // The monthly and yearly offers of one subscription are one subscription with two offers.
        List<StoreSubscription> subscriptions = holder.getStoreSubscriptions();
        // Two offers for one subscription show that the parser grouped them rather than adding a
        // second subscription.
        assertEquals(1, subscriptions.size());
        assertEquals(2, subscriptions.get(0).getStoreSubscriptionOfferList().size());
        assertTrue(subscriptions.get(0).subscriptionIncludesRubric("rub_vins"));
    }

    @Test
    public void missingRequiredKeyThrowsAndKeepsStoredData() throws Exception {
        JSONObject broken = stubAppData();
        // Removing a required key makes the parse throw; the rubric list is also emptied so the
        // test can tell whether anything was stored before the throw.
        broken.getJSONObject("params").remove("overviewEntriesOrder");
        broken.getJSONObject("display").put("rubricIds", new org.json.JSONArray());

        assertThrows(JSONException.class, () -> FetchDataJSONParser.parseJson(broken));

        // 15 entries and 2 issue rubrics are what setUp stored, so the throwing parse replaced
        // neither AppParameters nor the holder, not even in part.
        assertEquals(15, AppParameters.OVERVIEW_ENTRIES.size());
        assertEquals(15, holder.getOverviewEntries().size());
        assertEquals(2, holder.getIssueRubrics().size());
        assertFalse(holder.getRubricById("rub_vins").isNil());
    }

    private static JSONObject stubAppData() throws Exception {
        // The path is relative to the working directory of the test run.
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/fetchApplicationData.json")),
                StandardCharsets.UTF_8);
        // Every occurrence of the placeholder is replaced before the text is parsed, so URLs in
        // the data point at SERVER.
        return new JSONObject(text.replace("{server}", SERVER));
    }
}

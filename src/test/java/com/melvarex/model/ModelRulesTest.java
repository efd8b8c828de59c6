/*
 * Checks model rules that need no server: each enum factory maps null, empty and unknown names to
 * its default constant, and a supplement inside a loaded issue can be found by its content id in
 * the shared data holder. Robolectric runs the class because org.json comes from the Android
 * framework.
 */
package com.melvarex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void enumFactoriesFallBackToDefaults() {
        for (String name : new String[]{null, "", "unknown"}) {
            assertEquals(TagMode.NONE, TagMode.fromString(name));
            assertEquals(SearchMode.NONE, SearchMode.fromString(name));
            assertEquals(Orientation.VERTICAL, Orientation.parseName(name));
            assertEquals(ProtectionAlgoType.NONE, ProtectionAlgoType.parseName(name));
            assertEquals(CorporateAutoConnect.NONE, CorporateAutoConnect.fromString(name));
            assertEquals(CoverBandPlacement.NONE, CoverBandPlacement.fromString(name));
            assertEquals(LandingScreenDisplayMode.NONE, LandingScreenDisplayMode.fromString(name));
            assertEquals(SubscriptionType.EDITOR, SubscriptionType.fromString(name));
        }
        assertEquals(Orientation.HORIZONTAL, Orientation.parseName("horizontal"));
        // NONE's toString goes back through parseName to NONE, and byOrdinal with an ordinal past
        // the last constant falls back to NONE instead of throwing.
        assertEquals(ProtectionAlgoType.NONE, ProtectionAlgoType.parseName(ProtectionAlgoType.NONE.toString()));
        assertEquals(PreviewMode.NONE, PreviewMode.byOrdinal(99));
    }

    @Test
    public void supplementsOfALoadedIssueAreFound() throws Exception {
        GenericMagDataHolder holder = GenericMagDataHolder.getSharedInstance();
        JSONObject json = new JSONObject("{\"contentId\":\"i102\",\"contentName\":\"N°100\",\"currentTs\":5,"
                + "\"supplements\":[{\"contentId\":\"i107\",\"contentName\":\"Cahier\"}]}");
        Issue issue = new Issue();
        issue.fillObjectFromJSON(json);
        // The supplement i107 exists only inside i102's JSON, so finding it with isSupplement set
        // shows the holder registers supplements of an added issue; an id never loaded gives a nil
        // issue, not null.
        assertTrue(holder.addOrUpdateLoadedIssue(issue));
        assertTrue(holder.getIssueByContentId("i107").isSupplement);
        assertTrue(holder.getIssueByContentId("i999").isNil());
    }
}

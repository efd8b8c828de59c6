/*
 * Models a banner overview entry as an ordered list of slides plus a scroll period. Each slide
 * fills itself from a JSON object and turns its action string into a UIAction through
 * UIActionParser. Slides start with empty URLs and a NONE action, so an unfilled slide has no null
 * fields.
 */
package com.melvarex.model;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A slide show (overview type "banner"). autoScrollPeriodInSeconds of 0 or less turns off the
 * automatic scrolling.
 */
public class BannerEntry extends OverviewEntry {

    /**
     * Defaults to 0, so a new entry does not auto-scroll until the period is set above zero.
     */
    public int autoScrollPeriodInSeconds;

    private final List<BannerImage> bannerImageList = new ArrayList<>();

    public BannerEntry() {
    }

    public void addBannerImageEntry(BannerImage bannerImage) {
        bannerImageList.add(bannerImage);
    }

    public List<BannerImage> getBannerImageList() {
        // Returns the live list in add order, not a copy.
        return bannerImageList;
    }

    /**
     * One slide: a background image, an optional foreground image drawn over it, and the action
     * run when the slide is tapped.
     */
    public static class BannerImage {

        private String backgroundImageUrl = "";
        private String foregroundImageUrl = "";
        private UIAction action = new UIAction(UIAction.UIActionType.NONE);

        public BannerImage() {
        }

        /**
         * Keys: "backgroundURL", "foregroundURL", "action" (a mozzo:// string), all optional.
         */
        public void fillObjectFromJSON(JSONObject json) throws JSONException {
            // optString gives "" for an absent key, so a missing foreground leaves an empty URL
            // rather than null.
            backgroundImageUrl = json.optString("backgroundURL");
            foregroundImageUrl = json.optString("foregroundURL");
            // Always replaces the NONE default with whatever the parser returns, even when the key
            // is absent and "" is passed in.
            action = UIActionParser.parseUIAction(json.optString("action"));
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        public String getForegroundImageUrl() {
            return foregroundImageUrl;
        }

        public UIAction getAction() {
            return action;
        }
    }
}

package com.groupemarieclaire.cuisinevinfrance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import com.melvarex.JSONParsers.*;
import com.melvarex.actions.*;
import com.melvarex.adapters.*;
import com.melvarex.billing.*;
import com.melvarex.controllers.*;
import com.melvarex.events.*;
import com.melvarex.helpers.*;
import com.melvarex.model.*;
import com.melvarex.reader.reflow.*;
import com.melvarex.utils.*;
import com.melvarex.views.*;
import com.melvarex.views.bookmarks.*;
import com.melvarex.views.cover.*;
import com.melvarex.views.overview.*;
import com.melvarex.views.plus.*;
import com.melvarex.views.rss.*;
import com.melvarex.views.subscription.*;
import com.melvarex.views.widget.*;

// SKELETON: generated from GAPS.md; replace with the real class
public class GenericMagDataHolder extends android.app.Application {
    public void addIssueCategory(IssueCategory p0) {
    }
    public void addIssueRubric(IssueRubric p0) {
    }
    public void addOverviewEntry(OverviewEntry p0) {
    }
    public void addPlusSectionCategory(PlusSectionCategory p0) {
    }
    public void addProtectedUrl(String p0, String p1) {
    }
    public void addRssFeed(RssFeed p0) {
    }
    public void addStoreSubscriptionOffer(StoreSubscription.StoreSubscriptionOffer p0) {
    }
    public void clearIssueCategoies() {
    }
    public void clearIssueRubrics() {
    }
    public void clearLoadedIssuesList() {
    }
    public void clearOverviewEntries() {
    }
    public void clearPlusSectionCategoryList() {
    }
    public void clearProtectedUrlList() {
    }
    public void clearRssFeedsList() {
    }
    public void clearStoreSubscriptionsList() {
    }
    public IssueCategory getCategoryById(String p0) {
        return null;
    }
    public Issue getIssueByContentId(String p0) {
        return null;
    }
    public List<IssueCategory> getIssueCategories() {
        return null;
    }
    public List<IssueRubric> getIssueRubrics() {
        return null;
    }
    public List<Issue> getLoadedIssuesList() {
        return null;
    }
    public List<OverviewEntry> getOverviewEntries() {
        return null;
    }
    public OverviewEntry getOverviewEntryById(String p0) {
        return null;
    }
    public List<RssFeed> getRssFeedList() {
        return null;
    }
    public IssueRubric getRubricById(String p0) {
        return null;
    }
    public IssueRubric getRubricForContentId(String p0) {
        return null;
    }
    public static GenericMagDataHolder getSharedInstance() {
        return null;
    }
    public List<StoreSubscription> getStoreSubscriptions() {
        return null;
    }
    public Map<String, String> getTagsForIds(List<String> p0) {
        return null;
    }
    public boolean isAppStartupCompleted() {
        return false;
    }
    public List<String> parseTags(JSONObject p0) {
        return null;
    }
}

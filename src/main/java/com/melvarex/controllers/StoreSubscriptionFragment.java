package com.melvarex.controllers;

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
import com.groupemarieclaire.cuisinevinfrance.*;
import com.melvarex.JSONParsers.*;
import com.melvarex.actions.*;
import com.melvarex.adapters.*;
import com.melvarex.billing.*;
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
import com.groupemarieclaire.cuisinevinfrance.*;

// SKELETON: generated from GAPS.md; replace with the real class
public abstract class StoreSubscriptionFragment extends androidx.fragment.app.Fragment {
    protected abstract void generateAdaptersFromData(List<Object> itemAdapters);
    public StoreSubscriptionFragment() {
    }
    public GenericMagDataHolder genericMagDataHolder;
    public String linkedRubricId;
    public List<StoreSubscription.StoreSubscriptionOffer> ownedSubscriptionOffers;
    public SecureDataHandler secureDataHandler;
    public StoreSubscriptionView storeSubscriptionView;
    public void generateOtherOffersAdapters(List<StoreSubscription.StoreSubscriptionOffer> p0, List<StoreOfferItemView.StoreOfferItemViewAdapter> p1) {
    }
    public String resolveOfferName(StoreSubscription p0) {
        return null;
    }
    public String resolveSubscribeToPeriodTitle(StoreSubscription.StoreSubscriptionOffer p0) {
        return null;
    }
    public boolean subscriptionDeliversLinkedRubricIds(StoreSubscription p0) {
        return false;
    }
}

package com.melvarex.helpers;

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
import com.melvarex.controllers.*;
import com.melvarex.events.*;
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
public class PodcastManager {
    public static PodcastManager getPodcastManager() {
        return null;
    }
    public void playAudio(PodcastParams p0) {
    }
}

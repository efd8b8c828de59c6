package com.melvarex.views.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.controllers.ALaUneModuleDelegate;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.model.ALaUneEntry;
import com.melvarex.model.Issue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ALaUneViewTest extends AppOnStandInServerTest {

    /** Held like OverviewFragment holds it: the view keeps its callback weakly. */
    private ALaUneModuleDelegate delegate;

    @Test
    public void downloadLayerCoversTheCoverInPortraitAndAnIssueOnTheDeviceHasItsBadge() {
        Activity host = start(Activity.class, null);
        Issue issue = new Issue();
        issue.contentId = "i101";
        issue.issueName = "Cuisine et Vins n°101";
        GenericMagDataHolder.getSharedInstance().addLoadedIssue(issue);
        // On the device, so the cover gets its corner badge.
        LocalStorageManager storage = LocalStorageManager.getLocalStorageManagerSharedInstance();
        storage.getIssueFolder(issue);
        storage.addIssueToStorage(issue);
        ALaUneEntry entry = new ALaUneEntry();
        entry.contentId = "i101";
        entry.title = "À la une";
        // Created the way OverviewFragment.configureALaUneView does it.
        ALaUneView aLaUneView = new ALaUneView(host);
        ScrollView scrollView = new ScrollView(host);
        scrollView.addView(aLaUneView);
        host.setContentView(scrollView);
        delegate = new ALaUneModuleDelegate(host);
        delegate.configureALaUneView(entry, aLaUneView);
        shadowOf(Looper.getMainLooper()).idle();

        View cover = aLaUneView.findViewById(R.id.cover_image_view);
        View layer = aLaUneView.getCoverLayerView();
        assertTrue(cover.getWidth() > 0);
        assertEquals(cover.getLeft() + "," + cover.getTop() + "," + cover.getRight() + "," + cover.getBottom(),
                layer.getLeft() + "," + layer.getTop() + "," + layer.getRight() + "," + layer.getBottom());
        assertEquals(View.VISIBLE, aLaUneView.findViewById(R.id.triangle_view).getVisibility());
    }
}

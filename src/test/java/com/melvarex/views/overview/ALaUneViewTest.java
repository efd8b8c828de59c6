package com.melvarex.views.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.controllers.ALaUneModuleDelegate;
import com.melvarex.controllers.IssueDetailsActivity;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.model.ALaUneEntry;
import com.melvarex.model.Issue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ALaUneViewTest {

    /** Held like OverviewFragment holds it: the view keeps its callback weakly. */
    private ALaUneModuleDelegate delegate;

    @Test
    public void showsCoverTitleAndDetailsButtonAndReportsTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String coverPath = writeCoverPng(activity);
        Issue issue = new Issue();
        issue.contentId = "i101";
        issue.issueName = "Cuisine et Vins n°101";
        issue.coverURL = coverPath;
        issue.coverHDURL = coverPath;
        issue.coverTimestamp = 1700000000L;
        GenericMagDataHolder.getSharedInstance().addLoadedIssue(issue);
        // On the device, so the cover gets its corner badge (removed at the end: the manager is a
        // singleton shared with later tests).
        LocalStorageManager storage = LocalStorageManager.getLocalStorageManagerSharedInstance();
        storage.getIssueFolder(issue);
        storage.addIssueToStorage(issue);
        try {
            showsAndReports(activity);
        } finally {
            storage.removeIssueFromStorage(issue);
        }
    }

    private void showsAndReports(Activity activity) throws Exception {
        ALaUneEntry entry = new ALaUneEntry();
        entry.contentId = "i101";
        entry.title = "À la une";

        // Created the way OverviewFragment.configureALaUneView does it.
        ALaUneView aLaUneView = new ALaUneView(activity);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(aLaUneView);
        activity.setContentView(scrollView);
        delegate = new ALaUneModuleDelegate(activity);
        delegate.configureALaUneView(entry, aLaUneView);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView cover = aLaUneView.findViewById(R.id.cover_image_view);
        for (int i = 0; i < 400 && !(cover.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("cover not loaded: " + cover.getDrawable(), cover.getDrawable() instanceof BitmapDrawable);
        assertEquals("À la une", ((TextView) aLaUneView.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Cuisine et Vins n°101", ((TextView) aLaUneView.findViewById(R.id.cover_text_view)).getText().toString());
        TextView detailsButton = aLaUneView.findViewById(R.id.details_button);
        assertTrue(detailsButton.getVisibility() == View.VISIBLE && detailsButton.getWidth() > 0);

        // The download layer covers the cover in portrait too.
        View layer = aLaUneView.getCoverLayerView();
        assertEquals(cover.getLeft() + "," + cover.getTop() + "," + cover.getRight() + "," + cover.getBottom(),
                layer.getLeft() + "," + layer.getTop() + "," + layer.getRight() + "," + layer.getBottom());

        assertEquals(View.VISIBLE, aLaUneView.findViewById(R.id.triangle_view).getVisibility());

        // A tap on the button or the cover opens the issue's details.
        detailsButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("i101", opened.getStringExtra("contentId"));
        cover.performClick();
        assertEquals("i101", shadowOf(activity).getNextStartedActivity().getStringExtra("contentId"));

        Bitmap bitmap = Bitmap.createBitmap(aLaUneView.getWidth(), aLaUneView.getHeight(), Bitmap.Config.ARGB_8888);
        aLaUneView.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/a_la_une.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        // The cover picture is drawn at the top of its box.
        int centre = bitmap.getPixel((cover.getLeft() + cover.getRight()) / 2, cover.getTop() + cover.getWidth());
        assertEquals(Integer.toHexString(Color.rgb(0x2E, 0x7D, 0x32)), Integer.toHexString(centre));
    }

    /** A plain green cover picture with a white band, written to a file Glide loads by path. */
    private static String writeCoverPng(Activity activity) throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 247, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x2E, 0x7D, 0x32));
        android.graphics.Paint white = new android.graphics.Paint();
        white.setColor(Color.WHITE);
        new Canvas(picture).drawRect(0, 20, 200, 60, white);
        File file = new File(activity.getCacheDir(), "cover_i101.png");
        try (OutputStream os = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file.getAbsolutePath();
    }
}

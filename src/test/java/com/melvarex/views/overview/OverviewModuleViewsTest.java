package com.melvarex.views.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.adapters.ApplicationsPagerAdapter;
import com.melvarex.adapters.BannerPagerAdapter;
import com.melvarex.model.AssociatedApplication;
import com.melvarex.model.BannerEntry;
import com.melvarex.model.CatalogEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the overview modules that the home screen does not show by itself: the banner's
 * wrapping pages, the dots that follow the pages, and the mended layout slips.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewModuleViewsTest extends AppOnStandInServerTest {

    private AppCompatActivity host;
    private LinearLayout root;

    @Before
    public void setUp() {
        host = start(AppCompatActivity.class, null);
        root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        host.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private <T extends View> T show(T view) {
        root.removeAllViews();
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        settle();
        return view;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean isSelected(DotsIndicatorView dots, int index, int selectedDrawable) {
        Drawable drawable = ((ImageView) dots.getChildAt(index)).getDrawable();
        return drawable.getConstantState() == ContextCompat.getDrawable(dots.getContext(), selectedDrawable).getConstantState();
    }

    @Test
    public void bannerWrapsItsPagesMovesItsDotsAndReportsTaps() {
        List<BannerEntry.BannerImage> images = Arrays.asList(new BannerEntry.BannerImage(), new BannerEntry.BannerImage());
        List<BannerEntry.BannerImage> tapped = new ArrayList<>();

        BannerView bannerView = new BannerView(host);
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(host.getSupportFragmentManager());
        bannerPagerAdapter.setImagesList(images);
        bannerPagerAdapter.setBannerImageClickListener(tapped::add);
        bannerView.getViewPager().setAdapter(bannerPagerAdapter);
        bannerView.createDotsIfAny(images.size(), 3000L);
        show(bannerView);

        ViewPager pager = bannerView.getViewPager();
        DotsIndicatorView dots = bannerView.findViewById(R.id.dots_indicator_view);
        assertEquals(2, dots.getChildCount());
        assertTrue(isSelected(dots, 0, R.drawable.white_dot_selected_item));

        // Auto-scroll: page 1, then page 2 showing the first image again, and on. Each step stands
        // for an animation frame (the pager's scroll only moves when drawn).
        for (int page = 1; page <= 3; page++) {
            for (int step = 0; step < 30; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                pager.computeScroll();
            }
            assertEquals(page, pager.getCurrentItem());
            assertTrue(isSelected(dots, page % 2, R.drawable.white_dot_selected_item));
            assertTrue(!isSelected(dots, (page + 1) % 2, R.drawable.white_dot_selected_item));
        }
        bannerView.stopAutomaticAnimationIfAny();

        // A tap on the page shown: page 5 shows the second image.
        pager.setCurrentItem(5, false);
        settle();
        long now = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(1, tapped.size());
        assertSame(images.get(1), tapped.get(0));
    }

    @Test
    public void associatedApplicationsSeparatorEndsBeforeMoreOrTakesItsRoomAndDotsFollowThePages() {
        List<AssociatedApplication> applications = new ArrayList<>();
        for (String name : new String[]{"Vins", "Recettes"}) {
            AssociatedApplication application = new AssociatedApplication();
            application.label = name;
            application.iconURL = "";
            applications.add(application);
        }
        AssociatedApplicationsView.AssociatedApplicationsViewAdapter adapter = new AssociatedApplicationsView.AssociatedApplicationsViewAdapter();
        adapter.title = "Nos applications";
        adapter.isMoreButtonEnabled = true;
        adapter.dotsCount = applications.size();
        AssociatedApplicationsView view = new AssociatedApplicationsView(host);
        ApplicationsPagerAdapter pagerAdapter = new ApplicationsPagerAdapter(host.getSupportFragmentManager());
        pagerAdapter.setAssociatedApplicationsList(applications);
        view.getViewPager().setAdapter(pagerAdapter);
        view.fillViewWithData(adapter);

        // Already on the first measure pass, the separator ends before the More button.
        View moreButton = view.findViewById(R.id.more_button);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertTrue(view.findViewById(R.id.separator_line_view).getRight() <= moreButton.getLeft());

        show(view);
        DotsIndicatorView dots = view.findViewById(R.id.dots_indicator_view);
        view.getViewPager().setCurrentItem(1, false);
        assertTrue(isSelected(dots, 1, R.drawable.grey_dot_selected_item));
        assertTrue(!isSelected(dots, 0, R.drawable.grey_dot_selected_item));

        // Once the button is hidden, the separator takes its room too.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int separatorWidth = view.findViewById(R.id.separator_line_view).getMeasuredWidth();
        adapter.isMoreButtonEnabled = false;
        view.fillViewWithData(adapter);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(separatorWidth + moreButton.getMeasuredWidth(), view.findViewById(R.id.separator_line_view).getMeasuredWidth());
    }

    @Test
    public void catalogCardFillsItsModuleAndColouredShortcutChipsStaySeeThrough() {
        CatalogEntry catalogEntry = new CatalogEntry();
        catalogEntry.title = "Catalogue";
        catalogEntry.color = "#8E1B3A";
        catalogEntry.imageUrl = "";
        CatalogView catalogView = new CatalogView(host);
        catalogView.fillViewWithData(catalogEntry);
        show(catalogView);
        View card = catalogView.findViewById(R.id.card_view);
        assertEquals(0, card.getLeft());
        assertEquals(catalogView.getWidth(), card.getWidth());

        RubricShortcutsView shortcutsView = new RubricShortcutsView(host);
        shortcutsView.addLink("rub_cuisine", "Cuisine", "#AA0000");
        show(shortcutsView);
        ViewGroup chips = shortcutsView.findViewById(R.id.shortcuts_layout);
        RippleDrawable outline = (RippleDrawable) chips.getChildAt(0).findViewById(R.id.empty_button).getBackground();
        assertNull(((GradientDrawable) outline.getDrawable(0)).getColor());
    }
}

/*
 * Finds its tab strip and pager after inflation and keeps the two in step. fillViewWithData
 * creates one text tab per title, and tapping a tab sets the pager's page. Every page change, by
 * tap or by swipe, goes through selectTab, which styles the tabs and scrolls the chosen one into
 * view. getViewPager exposes the pager so its pages can be supplied.
 */
package com.melvarex.views.rss;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.List;

/**
 * Feeds screen: a scrollable strip of feed titles over a ViewPager of the feeds' article lists.
 * A tap on a title shows its page; the current page's title is highlighted and kept in view.
 */
public class RssFeedParentLayout extends LinearLayout {
    private HorizontalScrollView tabsScrollView;
    private LinearLayout tabsLayout;
    private ViewPager viewPager;

    public RssFeedParentLayout(Context context) {
        super(context);
    }

    public RssFeedParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain these three ids, because the pager is used on the next
        // line.
        tabsScrollView = findViewById(R.id.rss_tabs_scroll_view);
        tabsLayout = findViewById(R.id.rss_tabs_layout);
        viewPager = findViewById(R.id.rss_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * @param titles the feed titles, in page order
     */
    public void fillViewWithData(List<String> titles) {
        tabsLayout.removeAllViews();
        int padding = Utils.convertDpToPx(getContext(), 12);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            // Only the pager is changed here; the tab styling follows through the page change
            // listener.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Highlights the tab of the page the pager shows now, so a rebuilt strip keeps the current
        // selection.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        // A position with no tab, such as -1 or a value past the last title, leaves every tab
        // unselected.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabsLayout.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.colorPrimary : R.color.fontGrey));
            if (selected) {
                // Posted so the scroll runs after layout, because newly added tabs report a left
                // edge of 0 until then. Scrolling to the tab's left edge puts it at the strip's
                // start, within the scroll range.
                tabsScrollView.post(() -> tabsScrollView.smoothScrollTo(tab.getLeft(), 0));
            }
        }
    }
}

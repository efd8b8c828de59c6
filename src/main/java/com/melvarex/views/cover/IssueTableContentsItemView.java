/*
 * fillViewWithData switches one inflated row between two shapes by isHeader: a header shows only
 * the theme, and an article shows its title and, when non-empty, its description. All three texts
 * are set on every fill, hidden ones included, so a reused row never keeps text from an earlier
 * item.
 */
package com.melvarex.views.cover;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Row of a table of contents: a theme header, or an article with its title and description.
 */
public class IssueTableContentsItemView extends LinearLayout {

    private TextView themeTextView;
    private TextView titleTextView;
    private TextView descriptionTextView;

    public IssueTableContentsItemView(Context context) {
        super(context);
        initView();
    }

    public IssueTableContentsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.issue_table_contents_item_layout, this, true);
        themeTextView = findViewById(R.id.toc_theme_text_view);
        titleTextView = findViewById(R.id.toc_title_text_view);
        descriptionTextView = findViewById(R.id.toc_description_text_view);
    }

    public void fillViewWithData(IssueTableContentsItemViewAdapter adapter) {
        themeTextView.setVisibility(adapter.isHeader ? VISIBLE : GONE);
        titleTextView.setVisibility(adapter.isHeader ? GONE : VISIBLE);
        // The description needs both an article row and a non-empty text; null or empty hides it.
        descriptionTextView.setVisibility(adapter.isHeader || TextUtils.isEmpty(adapter.description) ? GONE : VISIBLE);

        themeTextView.setText(adapter.theme);
        titleTextView.setText(adapter.title);
        descriptionTextView.setText(adapter.description);
    }

    /**
     * Plain holder; only the fields for the shape chosen by isHeader are shown.
     */
    public static class IssueTableContentsItemViewAdapter {
        /** True for a theme header (theme set), false for an article (title, description). */
        public boolean isHeader;
        public String theme;
        public String title;
        public String description;

        public IssueTableContentsItemViewAdapter() {
        }
    }
}

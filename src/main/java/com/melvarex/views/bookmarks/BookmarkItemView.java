package com.melvarex.views.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.io.File;

/**
 * A cell of the bookmarks grid: either an issue header (its name and first-page image) or a
 * bookmark (its page image, label, page number and a delete button).
 */
public class BookmarkItemView extends LinearLayout {

    public static class BookmarkItemViewAdapter {
        public boolean isHeader;
        public String label;
        /** 1-based, for display. */
        public int pageNumber;
        public String thumbFilePath;

        public BookmarkItemViewAdapter() {
        }
    }

    private ImageView thumbImageView;
    private TextView labelTextView;
    private TextView pageTextView;
    private View deleteButton;

    public BookmarkItemView(Context context) {
        super(context);
        init();
    }

    public BookmarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.bookmark_item_layout, this, true);
        thumbImageView = findViewById(R.id.thumb_image_view);
        labelTextView = findViewById(R.id.label_text_view);
        pageTextView = findViewById(R.id.page_text_view);
        deleteButton = findViewById(R.id.delete_button);
    }

    View getDeleteButton() {
        return deleteButton;
    }

    public void fillViewWithData(BookmarkItemViewAdapter adapter) {
        setOrientation(adapter.isHeader ? HORIZONTAL : VERTICAL);
        labelTextView.setText(adapter.label);
        labelTextView.setTextSize(adapter.isHeader ? 18 : 14);
        pageTextView.setVisibility(adapter.isHeader ? GONE : VISIBLE);
        pageTextView.setText(getContext().getString(R.string.bookmark_page, adapter.pageNumber));
        deleteButton.setVisibility(adapter.isHeader ? GONE : VISIBLE);

        LayoutParams thumbParams = (LayoutParams) thumbImageView.getLayoutParams();
        int thumbHeight = getResources().getDimensionPixelSize(adapter.isHeader ? R.dimen.bookmark_header_thumb_height : R.dimen.bookmark_thumb_height);
        thumbParams.height = thumbHeight;
        thumbParams.width = adapter.isHeader ? (int) (thumbHeight / 1.3f) : LayoutParams.MATCH_PARENT;
        thumbImageView.setLayoutParams(thumbParams);

        File thumbFile = adapter.thumbFilePath == null ? null : new File(adapter.thumbFilePath);
        if (thumbFile != null && thumbFile.exists()) {
            Glide.with(thumbImageView).load(thumbFile)
                    .signature(new ObjectKey(thumbFile.lastModified()))
                    .placeholder(R.drawable.rectangle_placeholder)
                    .into(thumbImageView);
        } else {
            Glide.with(thumbImageView).clear(thumbImageView);
            thumbImageView.setImageResource(R.drawable.rectangle_placeholder);
        }
    }
}

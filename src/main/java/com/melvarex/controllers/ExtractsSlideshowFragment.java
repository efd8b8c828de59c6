/*
 * Shows a list of preview pages as a full-screen dialog that swipes between them. newInstance
 * packs the list into the arguments, and onCreate reads it back before any view exists. The pager
 * adapter and the page counter both read that same list, so their sizes always agree. Each page
 * shows its small image first, as a thumbnail, then its HD image.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.melvarex.adapters.ViewPagerAdapter;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen slideshow of an issue's preview pages: each page shows its HD image over its small
 * image.
 */
public class ExtractsSlideshowFragment extends AppCompatDialogFragment {

    private static final String CONTENT_ID_ARG = "contentId";
    private static final String EXTRACTS_ARG = "extracts";

    /** One preview page: its HD image URL and its small image URL. */
    public static class IssueExtract implements Serializable {
        /**
         * Both URLs travel with the object when the list is serialized into the fragment's
         * arguments.
         */
        private final String hdImageUrl;
        private final String smallImageUrl;

        public IssueExtract(String hdImageUrl, String smallImageUrl) {
            this.hdImageUrl = hdImageUrl;
            this.smallImageUrl = smallImageUrl;
        }
    }

    private List<IssueExtract> extractList;

    /**
     * The list is copied into an ArrayList, which is Serializable whatever List the caller passed,
     * so it can be stored in the Bundle; later changes to the caller's list do not reach the
     * fragment.
     */
    public static ExtractsSlideshowFragment newInstance(String contentId, List<IssueExtract> extractList) {
        ExtractsSlideshowFragment fragment = new ExtractsSlideshowFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT_ID_ARG, contentId);
        args.putSerializable(EXTRACTS_ARG, new ArrayList<>(extractList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here in onCreate, before the dialog is built, for the full-screen
        // theme to apply.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogTheme);
        extractList = (List<IssueExtract>) requireArguments().getSerializable(EXTRACTS_ARG);
        // With no list in the arguments, an empty list keeps getCount and the counter from failing
        // on null.
        if (extractList == null) extractList = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.extracts_slideshow_layout, container, false);
        ViewPager viewPager = root.findViewById(R.id.extracts_view_pager);
        TextView pageIndicator = root.findViewById(R.id.page_indicator_text_view);
        // dismissAllowingStateLoss closes the dialog even after the activity's state has been
        // saved, where a plain dismiss would throw.
        root.findViewById(R.id.close_button).setOnClickListener(v -> dismissAllowingStateLoss());

        viewPager.setAdapter(new ExtractsPagerAdapter());
        // The counter is set by hand for the first page because the listener below fires only when
        // a page is selected. With 5 extracts it first reads page 1 of 5; swiping to position 2
        // shows 3 of 5.
        pageIndicator.setText(getString(R.string.extract_page_indicator, 1, extractList.size()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText(getString(R.string.extract_page_indicator, position + 1, extractList.size()));
            }
        });
        return root;
    }

    private class ExtractsPagerAdapter extends ViewPagerAdapter {
        @Override
        public int getCount() {
            return extractList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new ImageView sized to the pager and returned as the page's key; its
            // content description repeats the counter text for screen readers.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setContentDescription(getString(R.string.extract_page_indicator, position + 1, extractList.size()));
            IssueExtract extract = extractList.get(position);
            // Glide shows the placeholder until the small image arrives as a thumbnail, then shows
            // the HD image once it has loaded.
            Glide.with(imageView)
                    .load(extract.hdImageUrl)
                    .thumbnail(Glide.with(imageView).load(extract.smallImageUrl))
                    .placeholder(R.drawable.rectangle_placeholder)
                    .into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }
    }
}

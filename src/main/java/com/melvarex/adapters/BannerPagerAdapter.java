/*
 * Shows banner images as pager pages: setImagesList copies the list and notifies, getCount turns
 * several images into a practically endless row of pages, and instantiateItem maps each page back
 * onto an image. getItemPosition forces every page to be rebuilt after a new list, and the click
 * listener is read only at tap time.
 */
package com.melvarex.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.melvarex.model.BannerEntry;
import com.melvarex.views.overview.BannerItemView;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner slides. With more than one image the pages wrap: page p shows image p % count and there
 * are (practically) endless pages, so the banner's auto-scroll, which always moves to the next
 * page, never reaches an end. A tap on a page reports its image.
 */
public class BannerPagerAdapter extends ViewPagerAdapter {

    /**
     * The adapter's own copy; the caller's list can change without touching the pages.
     */
    private final List<BannerEntry.BannerImage> bannerImagesList = new ArrayList<>();
    // Held strongly: the caller passes a lambda nothing else keeps.
    private BannerImageClickListener bannerImageClickListener;

    /**
     * Pages are plain views, so the fragment manager is not needed: two banners on one screen
     * cannot collide over a container id.
     */
    public BannerPagerAdapter(FragmentManager fragmentManager) {
        // The fragment manager argument is never used.
        super();
    }

    public void setBannerImageClickListener(BannerImageClickListener bannerImageClickListener) {
        this.bannerImageClickListener = bannerImageClickListener;
    }

    public void setImagesList(List<BannerEntry.BannerImage> bannerImages) {
        bannerImagesList.clear();
        bannerImagesList.addAll(bannerImages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 3 images the pager gets Integer.MAX_VALUE pages; with 1 image it gets one page, so
        // there is nothing to swipe to; with none it gets no pages.
        return bannerImagesList.size() > 1 ? Integer.MAX_VALUE : bannerImagesList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Page 7 with 3 images shows image 7 % 3 = 1; the pager never calls this when the list is
        // empty, because the count is then 0.
        final BannerEntry.BannerImage bannerImage = bannerImagesList.get(position % bannerImagesList.size());

        BannerItemView itemView = (BannerItemView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.banner_item_layout, container, false);

        BannerItemView.BannerItemViewAdapter adapter = new BannerItemView.BannerItemViewAdapter();
        adapter.backgroundImageUrl = bannerImage.getBackgroundImageUrl();
        adapter.foregroundImageUrl = bannerImage.getForegroundImageUrl();
        itemView.fillViewWithData(adapter);

        // The captured image is the one this page shows, not the one at the raw position.
        itemView.setOnClickListener(view -> {
            if (bannerImageClickListener != null) {
                bannerImageClickListener.onBannerImageClicked(bannerImage);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt after a new list.
        return POSITION_NONE;
    }

    public interface BannerImageClickListener {
        void onBannerImageClicked(BannerEntry.BannerImage bannerImage);
    }
}

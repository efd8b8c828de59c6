/*
 * Shows associated applications as pager pages: setAssociatedApplicationsList copies the given
 * list and notifies, the pager then asks getCount and calls instantiateItem for each position it
 * needs, and getItemPosition makes it drop and rebuild every existing page after each new list.
 * The click listener is looked up only when a page is tapped, so setting it after the pages are
 * built still takes effect.
 */
package com.melvarex.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.melvarex.model.AssociatedApplication;
import com.melvarex.views.overview.AssociatedApplicationsItemView;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per associated application (icon, name, description); a tap on a page reports its
 * application.
 */
public class ApplicationsPagerAdapter extends ViewPagerAdapter {

    /**
     * The adapter's own copy: later changes to the caller's list do not reach the pages until the
     * list is set again.
     */
    private final List<AssociatedApplication> associatedApplicationsList = new ArrayList<>();
    // Held strongly: the caller passes a lambda nothing else keeps.
    private AssociatedApplicationClickListener associatedApplicationClickListener;

    /**
     * Pages are plain views, so the fragment manager is not needed: two pagers on one screen
     * cannot collide over a container id.
     */
    public ApplicationsPagerAdapter(FragmentManager fragmentManager) {
        // The fragment manager argument is never used.
        super();
    }

    public void setAssociatedApplicationClickListener(AssociatedApplicationClickListener associatedApplicationClickListener) {
        this.associatedApplicationClickListener = associatedApplicationClickListener;
    }

    public void setAssociatedApplicationsList(List<AssociatedApplication> associatedApplications) {
        // Clear then copy, so the pager never sees the old and new items mixed; a null list is not
        // accepted, since addAll throws on it.
        associatedApplicationsList.clear();
        associatedApplicationsList.addAll(associatedApplications);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return associatedApplicationsList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The position comes from the pager and lies below getCount, so it is in range for the
        // copied list.
        final AssociatedApplication application = associatedApplicationsList.get(position);

        // attachToRoot is false so the view takes the container's layout params but is added
        // explicitly below; the cast requires the layout's root to be an
        // AssociatedApplicationsItemView.
        AssociatedApplicationsItemView itemView = (AssociatedApplicationsItemView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.associated_application_item_layout, container, false);

        AssociatedApplicationsItemView.AssociatedApplicationsItemViewAdapter adapter =
                new AssociatedApplicationsItemView.AssociatedApplicationsItemViewAdapter();
        adapter.iconURL = application.iconURL;
        adapter.title = application.label;
        adapter.description = application.description;
        // The label fills the placeholder of the accessibility string, so screen readers announce
        // the application's name.
        adapter.accessibilityDescription = container.getContext().getString(
                R.string.access_associated_application_description, application.label);
        itemView.fillViewWithData(adapter);

        // The lambda keeps this page's application, so a tap always reports the application the
        // page shows.
        itemView.setOnClickListener(view -> {
            if (associatedApplicationClickListener != null) {
                associatedApplicationClickListener.onAssociatedApplicationClicked(application);
            }
        });

        // The view is both added and returned, because the base class matches pages to views by
        // identity.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt after a new list.
        return POSITION_NONE;
    }

    public interface AssociatedApplicationClickListener {
        void onAssociatedApplicationClicked(AssociatedApplication associatedApplication);
    }
}

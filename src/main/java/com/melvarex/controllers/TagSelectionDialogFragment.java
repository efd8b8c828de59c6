/*
 * Multi-select dialog for filtering by tags. Through the arguments bundle it receives a map of tag
 * id to display name, the ids already selected and an optional accent color. The names are sorted
 * and shown in a checkable list, the rows for selected ids are checked, and each tap toggles the
 * matching id in selectedTagIds. The apply button hands that list to the parent fragment, which
 * must implement TagSelectionListener, and then dismisses; the close icon dismisses without
 * reporting.
 */
package com.melvarex.controllers;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TagSelectionDialogFragment extends AppCompatDialogFragment {

    /**
     * Implemented by the parent fragment; onAttach takes the listener from there.
     */
    public interface TagSelectionListener {
        void onTagsSelected(List<String> selectedTagIds);
    }

    private Map<String, String> tags;
    private List<String> selectedTagIds;
    private TagSelectionListener listener;
    private Toolbar toolbar;
    private TextView applyButton;
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private String  color;

    public static TagSelectionDialogFragment newInstance(Map<String, String> tags, List<String> selectedTagIds, String color) {
        TagSelectionDialogFragment fragment = new TagSelectionDialogFragment();
        Bundle args = new Bundle();
        // The cast requires the given map to implement Serializable.
        args.putSerializable("tags", (Serializable) tags);
        // Stored as an ArrayList, which supports the add and remove done when rows are tapped.
        args.putStringArrayList("selectedTagIds", new ArrayList<>(selectedTagIds));
        args.putString("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // All three fields are read here because setupViews depends on them.
        if (args != null) {
            selectedTagIds = args.getStringArrayList("selectedTagIds");
            color = args.getString("color");
            tags = (Map<String, String>) args.getSerializable("tags");
        } else {
            throw new IllegalArgumentException("No arguments found to create TagSelectionDialogFragment");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog builder attaches the view.
        View view = inflater.inflate(R.layout.fragment_tag_selection_dialog, null);

        setupViews(view);

        builder.setView(view);

        return builder.create();
    }
    private void setupViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Filtres");

        Drawable crossIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close);
        if (crossIcon != null) {
            crossIcon.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
            toolbar.setNavigationIcon(crossIcon);
        }

        toolbar.setNavigationOnClickListener(v -> dismiss());

        applyButton = view.findViewById(R.id.applyButton);
        // The color must be a string Color.parseColor accepts, such as "#RRGGBB"; a null or empty
        // value keeps the layout's own background.
        if (color != null && !color.isEmpty()) {
            int colorInt = Color.parseColor(color);
            applyButton.setBackground(createRippleDrawable(colorInt));
        }

        applyButton.setOnClickListener(v -> {
            // Reports the list as edited by the taps so far, then closes.
            listener.onTagsSelected(selectedTagIds);
            dismiss();
        });

        listView = view.findViewById(R.id.listView);
        List<String> tagValues = new ArrayList<>(tags.values());
        // After sorting by display name, list positions no longer follow map order, so selections
        // are mapped back through the names.
        Collections.sort(tagValues);
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_multiple_choice, tagValues);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        for (String tagId : selectedTagIds) {
            // Ids are matched through their names: an id missing from the map gives indexOf(null)
            // = -1 and is skipped, and with duplicate names indexOf returns the first position.
            int index = tagValues.indexOf(tags.get(tagId));
            if (index != -1) {
                listView.setItemChecked(index, true);
            }
        }

        updateCheckBoxColors();

        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            String selectedTag = adapter.getItem(position);
            // Position gives the name, and a reverse lookup over the map gives the id.
            String selectedTagId = getKeyFromValue(tags, selectedTag);

            // Toggling keeps selectedTagIds in step with the list's check state: an id already
            // present is removed, an absent one is added.
            if (selectedTagIds.contains(selectedTagId)) {
                selectedTagIds.remove(selectedTagId);
            } else {
                selectedTagIds.add(selectedTagId);
            }

            updateCheckBoxColors();
        });
    }
    private RippleDrawable createRippleDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The 20dp corner radius is converted to pixels for the current density.
        shape.setCornerRadius(Utils.convertDpToPx(requireContext(), 20)); // 20dp corner radius
        shape.setColor(color);

        ColorStateList rippleColor = ColorStateList.valueOf(color);
        return new RippleDrawable(rippleColor, shape, null);
    }

    private void updateCheckBoxColors() {
        if (color != null && !color.isEmpty()) {
            // Unchecked marks are white and checked ones use the accent; the two state sets
            // exclude each other, so their order does not change which color matches.
            int[] colors = new int[] { Color.parseColor("#FFFFFF"), Color.parseColor(color) };
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked },
                    new int[] { android.R.attr.state_checked }
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);

            // Only rows that exist as child views of the list at this moment are tinted, which is
            // why this runs again after each tap.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    ((CheckedTextView) child).setCheckMarkTintList(colorStateList);
                }
            }
        }
    }



    /**
     * Returns the first key whose value equals the argument, in the map's iteration order, or null
     * when none matches.
     */
    private String getKeyFromValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TagSelectionListener) {
            // Only the parent fragment is checked, so the dialog has to be shown from a fragment
            // that implements the listener, through its child fragment manager.
            listener = (TagSelectionListener) parentFragment;
        } else {
            throw new RuntimeException(parentFragment.toString() + " must implement TagSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog holds no reference to the parent after detaching.
        listener = null;
    }
}

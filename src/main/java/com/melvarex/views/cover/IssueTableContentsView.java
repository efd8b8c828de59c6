/*
 * Holds a RecyclerView with a vertical LinearLayoutManager and an inline adapter that reads rows
 * from a private list, with a progress bar and an offline message in the same FrameLayout.
 * fillListViewWithAdapters replaces the rows and swaps the message back for the list;
 * showOfflineMessage does the reverse. setProgressVisible toggles the indicator on its own, so
 * callers hide it themselves once loading ends.
 */
package com.melvarex.views.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of contents of an issue: a list of theme headers and articles, a progress indicator while
 * it loads, and a message when it could not be loaded offline.
 */
public class IssueTableContentsView extends FrameLayout {

    /**
     * Rows are copied in here, so later changes to the caller's list reach the screen only through
     * another fill.
     */
    private final List<IssueTableContentsItemView.IssueTableContentsItemViewAdapter> itemAdapters = new ArrayList<>();

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView offlineTextView;

    public IssueTableContentsView(Context context) {
        super(context);
        initView();
    }

    public IssueTableContentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.issue_table_contents_view_layout, this, true);
        recyclerView = findViewById(R.id.toc_recycler_view);
        progressBar = findViewById(R.id.toc_progress_bar);
        offlineTextView = findViewById(R.id.toc_offline_text_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                // Read live from the list, so the count follows each fill.
                return itemAdapters.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                final IssueTableContentsItemView itemView = new IssueTableContentsItemView(parent.getContext());
                itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                // An empty holder subclass is enough, since binding reaches the row through
                // holder.itemView.
                return new RecyclerView.ViewHolder(itemView) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((IssueTableContentsItemView) holder.itemView).fillViewWithData(itemAdapters.get(position));
            }
        });
    }

    /** Shows these rows in place of the previous ones (the list is copied). */
    public void fillListViewWithAdapters(List<IssueTableContentsItemView.IssueTableContentsItemViewAdapter> adapters) {
        // The given list must not be null, since all of it is added after clearing.
        itemAdapters.clear();
        itemAdapters.addAll(adapters);
        offlineTextView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        // A full refresh, since every row may have changed.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showOfflineMessage() {
        // Only the list and the message swap; the stored rows and the progress bar are left as
        // they are.
        recyclerView.setVisibility(GONE);
        offlineTextView.setVisibility(VISIBLE);
    }
}

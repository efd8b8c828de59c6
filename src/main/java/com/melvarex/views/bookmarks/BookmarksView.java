package com.melvarex.views.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks screen: a grid of bookmarks under a full-width header for each issue, or a
 * message when there is none.
 */
public class BookmarksView extends FrameLayout {

    public interface BookmarksViewCallback {
        /** @param index grid position, headers included */
        void onBookmarkClickedAtIndex(int index);
        /** @param index grid position, headers included */
        void onDeleteButtonClickedAtIndex(int index);
    }

    private final List<BookmarkItemView.BookmarkItemViewAdapter> adapterList = new ArrayList<>();
    private WeakReference<BookmarksViewCallback> callback = new WeakReference<>(null);
    private RecyclerView recyclerView;
    private TextView emptyTextView;

    public BookmarksView(Context context) {
        super(context);
        init();
    }

    public BookmarksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final int columns = getResources().getInteger(R.integer.number_of_columns_for_issues);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setId(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapterList.get(position).isHeader ? columns : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BookmarksAdapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyTextView = new TextView(getContext());
        emptyTextView.setText(R.string.no_bookmarks);
        emptyTextView.setTextSize(16);
        LayoutParams emptyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emptyParams.gravity = android.view.Gravity.CENTER;
        addView(emptyTextView, emptyParams);
    }

    public void setBookmarksViewCallback(BookmarksViewCallback bookmarksViewCallback) {
        callback = new WeakReference<>(bookmarksViewCallback);
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void fillContentsGridViewWithData(List<BookmarkItemView.BookmarkItemViewAdapter> adapters) {
        adapterList.clear();
        adapterList.addAll(adapters);
        emptyTextView.setVisibility(adapterList.isEmpty() ? VISIBLE : GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * @return The adapters last given to {@link #fillContentsGridViewWithData(List)}, in grid order.
     */
    public List<BookmarkItemView.BookmarkItemViewAdapter> getBookmarkItemViewAdapterList() {
        return adapterList;
    }

    private class BookmarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BookmarkItemView itemView = new BookmarkItemView(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(itemView) { };
            itemView.setOnClickListener(v -> {
                BookmarksViewCallback bookmarksViewCallback = callback.get();
                int position = holder.getBindingAdapterPosition();
                if (bookmarksViewCallback != null && position != RecyclerView.NO_POSITION) bookmarksViewCallback.onBookmarkClickedAtIndex(position);
            });
            itemView.getDeleteButton().setOnClickListener(v -> {
                BookmarksViewCallback bookmarksViewCallback = callback.get();
                int position = holder.getBindingAdapterPosition();
                if (bookmarksViewCallback != null && position != RecyclerView.NO_POSITION) bookmarksViewCallback.onDeleteButtonClickedAtIndex(position);
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((BookmarkItemView) holder.itemView).fillViewWithData(adapterList.get(position));
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }
    }
}

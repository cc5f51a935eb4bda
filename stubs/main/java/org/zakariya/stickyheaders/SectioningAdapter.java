/*
 * Stand-in for the sticky-headers library org.zakariya.stickyheaders, which no registry serves:
 * a RecyclerView.Adapter that lays a list out in sections, written from how the app's code calls
 * it. Only the members the app calls or overrides are here. No sticky layout manager is provided
 * (the app uses none), so headers scroll as ordinary rows.
 *
 * Row layout, section after section: an optional header, then (with the header) its ghost header,
 * then the section's items, then an optional footer. A section with a header therefore takes two
 * rows besides its items, as UserListSectionedAdapter.getSectionIndex assumes.
 *
 * The layout is computed once and kept until notifyAllSectionsDataSetChanged(), so the counts the
 * RecyclerView sees stay consistent with what it was last told.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Adapter view types of the four kinds of row. */
    static final int TYPE_HEADER = 0;
    static final int TYPE_GHOST_HEADER = 1;
    static final int TYPE_ITEM = 2;
    static final int TYPE_FOOTER = 3;

    /** User view type passed to the subclass; the app defines no types of its own. */
    private static final int DEFAULT_USER_TYPE = 0;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Placeholder row that sits just after each section's header. */
    public static class GhostHeaderViewHolder extends RecyclerView.ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** One section's place in the list; sectionStarts[i] is section i's first adapter position. */
    private int[] sectionStarts;
    private boolean[] sectionHeaders;
    private int[] sectionItemCounts;
    private boolean[] sectionFooters;
    private int totalCount;

    // ---- what the subclass describes ----

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    /** Default header: an empty row. */
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new HeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    /** Default ghost header: an empty row. */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    /** Default footer: an empty row. */
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        return new FooterViewHolder(new View(parent.getContext()));
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerType) {
    }

    /** Re-reads the sections from the subclass and tells the RecyclerView everything changed. */
    public void notifyAllSectionsDataSetChanged() {
        buildLayout();
        notifyDataSetChanged();
    }

    // ---- layout ----

    private void buildLayout() {
        int n = Math.max(0, getNumberOfSections());
        sectionStarts = new int[n];
        sectionHeaders = new boolean[n];
        sectionItemCounts = new int[n];
        sectionFooters = new boolean[n];
        int position = 0;
        for (int s = 0; s < n; s++) {
            sectionStarts[s] = position;
            sectionHeaders[s] = doesSectionHaveHeader(s);
            sectionItemCounts[s] = Math.max(0, getNumberOfItemsInSection(s));
            sectionFooters[s] = doesSectionHaveFooter(s);
            position += (sectionHeaders[s] ? 2 : 0) + sectionItemCounts[s] + (sectionFooters[s] ? 1 : 0);
        }
        totalCount = position;
    }

    private void ensureLayout() {
        if (sectionStarts == null) {
            buildLayout();
        }
    }

    /** The section holding adapter position {@code position}. */
    private int sectionForPosition(int position) {
        ensureLayout();
        if (position < 0 || position >= totalCount) {
            throw new IndexOutOfBoundsException("position " + position + " out of " + totalCount);
        }
        // Last section whose start is <= position; empty sections share their start with the next
        // one, so the last match is the one that actually holds rows.
        int lo = 0;
        int hi = sectionStarts.length - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (sectionStarts[mid] <= position) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    /** Row kind at {@code position}, given the section holding it. */
    private int rowType(int section, int position) {
        int offset = position - sectionStarts[section];
        if (sectionHeaders[section]) {
            if (offset == 0) {
                return TYPE_HEADER;
            }
            if (offset == 1) {
                return TYPE_GHOST_HEADER;
            }
            offset -= 2;
        }
        return offset < sectionItemCounts[section] ? TYPE_ITEM : TYPE_FOOTER;
    }

    /** Index within its section of the item at {@code position}. */
    private int itemIndex(int section, int position) {
        return position - sectionStarts[section] - (sectionHeaders[section] ? 2 : 0);
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        ensureLayout();
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row kind is returned here; the library's view type also carries a user type
        // from the subclass's getSection…UserType methods, which this stub omits and fixes at
        // DEFAULT_USER_TYPE.
        return rowType(sectionForPosition(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, DEFAULT_USER_TYPE);
            case TYPE_GHOST_HEADER:
                return onCreateGhostHeaderViewHolder(parent);
            case TYPE_ITEM:
                return onCreateItemViewHolder(parent, DEFAULT_USER_TYPE);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, DEFAULT_USER_TYPE);
            default:
                throw new IllegalArgumentException("unknown view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int section = sectionForPosition(position);
        switch (rowType(section, position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, section, DEFAULT_USER_TYPE);
                break;
            case TYPE_GHOST_HEADER:
                // A placeholder: nothing to bind.
                break;
            case TYPE_ITEM:
                onBindItemViewHolder((ItemViewHolder) holder, section, itemIndex(section, position), DEFAULT_USER_TYPE);
                break;
            default:
                onBindFooterViewHolder((FooterViewHolder) holder, section, DEFAULT_USER_TYPE);
                break;
        }
    }
}

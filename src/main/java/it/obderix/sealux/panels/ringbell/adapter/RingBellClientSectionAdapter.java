/*
 * Merges a base adapter's items and header rows into one list for a RecyclerView. setSections
 * sorts the headers and gives each one a position in the merged list. Each lookup then maps a
 * merged position either to a header or, by subtracting the headers at or before it, to a base
 * adapter position. Headers use their own view type; every other view type, holder and bind comes
 * from the base adapter. Full data changes in the base adapter are passed on through the observer
 * registered in the constructor.
 */
package it.obderix.sealux.panels.ringbell.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps an adapter and puts a titled header before the item at each section's first position.
 * Headers span every column of a grid.
 */
public class RingBellClientSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base adapter view types must differ from this value, or their rows would be built as
     * headers.
     */
    private static final int SECTION_TYPE = Integer.MIN_VALUE;

    /** A header before the base adapter's item at firstPosition. */
    public static class Section {
        int firstPosition;
        /**
         * Set by setSections to firstPosition plus the number of sections sorted before this one.
         */
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private final Context mContext;
    private final int mSectionLayoutId;
    private final int mTitleTextViewId;
    private final RecyclerView.Adapter mBaseAdapter;
    private Section[] mSections = new Section[0];

    public RingBellClientSectionAdapter(Context context, int sectionLayoutId, int sectionTitleTextViewId,
                                        RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionLayoutId = sectionLayoutId;
        mTitleTextViewId = sectionTitleTextViewId;
        mBaseAdapter = baseAdapter;
        // Only full changes are passed on; item-range notifications from the base adapter do not
        // reach this adapter.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // Only a GridLayoutManager already set on the RecyclerView at construction gets the span
        // lookup.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header fills a whole grid row, while each item takes one column.
                    return isSectionHeaderPosition(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setSections(Section[] sections) {
        // The array is cloned before sorting, so the caller's order is left alone. The Section
        // objects themselves are shared and get their sectionedPosition written here.
        mSections = sections.clone();
        Arrays.sort(mSections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        for (int i = 0; i < mSections.length; i++) {
            // Example: sections at base positions 0 and 3 land at merged positions 0 and 4,
            // because the header at 0 shifts the later one down by one. Two sections with the same
            // firstPosition get consecutive merged positions.
            mSections[i].sectionedPosition = mSections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    private Section sectionAt(int position) {
        // This is a linear scan, run for every bind, view type query and span lookup.
        for (Section s : mSections) {
            if (s.sectionedPosition == position) return s;
        }
        return null;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sectionAt(position) != null;
    }

    /** The base adapter's position of a sectioned position that is not a header. */
    public int sectionedPositionToPosition(int sectionedPosition) {
        // Counts the headers at or before the position. Example with headers at 0 and 4: merged 5
        // gives 5 - 2 = 3, and merged 2 gives 2 - 1 = 1.
        int offset = 0;
        for (Section s : mSections) {
            // Stopping at the first later header relies on mSections being sorted, which
            // setSections ensures.
            if (s.sectionedPosition > sectionedPosition) break;
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionLayoutId, parent, false);
            return new SectionViewHolder(view, (TextView) view.findViewById(mTitleTextViewId));
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        // The cast holds because getItemViewType gave this position SECTION_TYPE, and for that
        // type onCreateViewHolder builds a SectionViewHolder.
        if (section != null) ((SectionViewHolder) holder).title.setText(section.title);
        else mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Every section counts as one extra row on top of the base items.
        return mBaseAdapter.getItemCount() + mSections.length;
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View itemView, TextView title) {
            super(itemView);
            this.title = title;
        }
    }
}

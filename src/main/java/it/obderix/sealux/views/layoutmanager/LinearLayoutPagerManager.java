package it.obderix.sealux.views.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear list seen as pages of a fixed number of items. The find methods give the position to
 * scroll to so that a whole page shows: the first item of the page the list starts in, or the last
 * item of the page it ends in.
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {

    private final int mItemsPerPage;
    private int mMaxItems;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, int itemsPerPage) {
        super(context, orientation, reverseLayout);
        mItemsPerPage = Math.max(1, itemsPerPage);
    }

    public void setMaxItems(int maxItems) {
        mMaxItems = maxItems;
    }

    /** Number of pages needed for all the items; at least one. */
    public int getPages() {
        return Math.max(1, (mMaxItems + mItemsPerPage - 1) / mItemsPerPage);
    }

    public int getPageWithPos(int position) {
        return Math.max(0, position) / mItemsPerPage;
    }

    public int findFirstItemVisibleInPage() {
        return getPageWithPos(findFirstVisibleItemPosition()) * mItemsPerPage;
    }

    public int findLastItemVisibleInPage() {
        int last = (getPageWithPos(findLastVisibleItemPosition()) + 1) * mItemsPerPage - 1;
        return Math.max(0, Math.min(last, mMaxItems - 1));
    }
}

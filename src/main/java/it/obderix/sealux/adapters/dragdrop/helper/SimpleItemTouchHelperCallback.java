/*
 * Feeds ItemTouchHelper vertical-only moves for a RecyclerView and passes each one to the
 * ItemTouchHelperAdapter given to the constructor. When a drag starts, onSelectedChanged tells a
 * holder that implements ItemTouchHelperViewHolder that it has been picked up. When the gesture
 * ends, clearView tells it again, after the helper has reset the view. The value returned by
 * onItemMove decides whether the helper treats the move as done.
 */
package it.obderix.sealux.adapters.dragdrop.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Moves rows of an ItemTouchHelperAdapter up and down. Drags start from a row's handle through
 * ItemTouchHelper.startDrag, not on long press; horizontal swipes stay with the row's own
 * SwipeLayout, so the helper does not swipe rows away.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a drag only begins when code calls startDrag on the helper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The drag flags allow only up and down. The swipe flags are 0, so the helper never lets a
        // row be swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Both positions come from getAdapterPosition at the moment of the move. For example,
        // dragging row 2 over row 3 calls onItemMove(2, 3).
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is skipped because the helper also calls this with ACTION_STATE_IDLE, and
        // a null holder, when a gesture ends; clearView handles that end.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the view first, so onItemClear runs on a view that is already back
        // in place.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}

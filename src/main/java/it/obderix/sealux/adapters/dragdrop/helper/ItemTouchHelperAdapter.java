/*
 * Contract for a list whose rows can be moved to a new position or dismissed.
 */
package it.obderix.sealux.adapters.dragdrop.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}

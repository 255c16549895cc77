/*
 * Callbacks that tell a row when it becomes selected and when that state is cleared.
 */
package it.obderix.sealux.adapters.dragdrop.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}

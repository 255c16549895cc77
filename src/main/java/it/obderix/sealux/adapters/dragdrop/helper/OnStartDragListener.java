/*
 * Callback for asking that a drag begin on a given list row.
 */
package it.obderix.sealux.adapters.dragdrop.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

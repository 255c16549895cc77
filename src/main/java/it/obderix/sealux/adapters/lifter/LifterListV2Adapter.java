/*
 * Lifter command list that uses the v2 row layout and sizes each button from a parent width passed
 * in through setBaseParentWidth. Until a width is given, buttons keep their layout size. Each
 * change of width rebinds every row so all buttons are resized together.
 */
package it.obderix.sealux.adapters.lifter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;

import it.obderix.arca.R;
import it.obderix.sealux.holders.CommandViewHolder;

public class LifterListV2Adapter extends BaseLifterListAdapter{
    /**
     * The value -1 means no width has been given yet.
     */
    private int mBaseParentWidth=-1;

    public LifterListV2Adapter(Context mContext) {
        super(mContext);
    }

    @Override
    public CommandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommandViewHolder(getItemView(parent, R.layout.lifter_command_v2_item));
    }

    @Override
    public void setBaseParentWidth(int baseParentWidth) {
        boolean baseParentWidthChanged = mBaseParentWidth != baseParentWidth;
        mBaseParentWidth=baseParentWidth;
        // Redraw only when the width actually changed
        if (baseParentWidthChanged) notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CommandViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (mBaseParentWidth!=-1) {
            // Up to five buttons share the width: 1000 px with 3 items gives 333 each, and with 8
            // items gives 200 each, so the other buttons lie past the parent width.
            int itemWidth = getItemCount() > 5 ? mBaseParentWidth / 5 : mBaseParentWidth / getItemCount();
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    itemWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            holder.getCommandBtn().setLayoutParams(layoutParams);
        }
    }
}

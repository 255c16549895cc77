package it.obderix.sealux.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that measures tall enough to show every item, so it scrolls only with its parent.
 */
public class NoScrollRecyclerView extends RecyclerView
{

    public NoScrollRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoScrollRecyclerView(Context context)
    {
        super(context);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * MAX_VALUE >> 2 keeps the size within the 30 bits of a MeasureSpec size field, since the top
     * 2 bits hold the mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure with an unbounded height so all items are laid out and the view does not scroll
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}

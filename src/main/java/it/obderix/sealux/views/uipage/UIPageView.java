/*
 * Draws a row of dot outlines centred horizontally and fills the one whose index equals the
 * selected page; both setters invalidate so the row redraws at once.
 */
package it.obderix.sealux.views.uipage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page, the selected one filled.
 */
public class UIPageView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMaxPages = 1;
    private int mSelectedPage;

    public UIPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void setMaxPages(int maxPages) {
        mMaxPages = Math.max(1, maxPages);
        invalidate();
    }

    public void setSelectedPage(int page) {
        mSelectedPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot cell is 12 dp and the wanted width is two cells per page: 3 pages at density 2
        // ask for 144 by 24 px, subject to the parent's specs.
        int dot = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(dot * 2 * mMaxPages, widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getHeight();
        float radius = step / 3;
        // Dot centres are one view height apart and the row is centred: 200 by 24 px with 3 pages
        // gives start 64 + 12 = 76, centres 76, 100, 124, radius 8.
        float start = (getWidth() - step * mMaxPages) / 2 + step / 2;
        for (int i = 0; i < mMaxPages; i++) {
            // A selected page outside 0 to mMaxPages - 1 leaves every dot unfilled.
            mPaint.setStyle(i == mSelectedPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, mPaint);
        }
    }
}

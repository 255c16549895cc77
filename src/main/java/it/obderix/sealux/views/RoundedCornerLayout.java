/*
 * Clips the layout and its children to a rounded rectangle. Each frame is drawn into an offscreen
 * ARGB bitmap, a cached alpha mask erases the corners, and the result is copied to the real
 * canvas. The mask is rebuilt whenever it is null or its size differs from the canvas;
 * setCornerRadius nulls it and recomputes the pixel radius through init.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout
{
    private Bitmap maskBitmap;
    private Paint paint, maskPaint;
    /**
     * Holds cornerRadius converted from dp to pixels by init; at a density of 2, the default 8 dp
     * becomes 16 px.
     */
    private float cornerRadiusDip;
    /**
     * Radius in dp, read by init.
     */
    private float cornerRadius = 8;

    public RoundedCornerLayout(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float cornerRadius)
    {
        this.cornerRadius = cornerRadius;
        // Recomputes the pixel radius; clearing the mask forces createMask to use that radius on
        // the next draw.
        init(this.getContext(), null, 0);
        maskBitmap = null;
        this.invalidate();
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        cornerRadiusDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius,
                metrics);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With CLEAR, the offscreen pixels are erased wherever the mask is opaque.
        maskPaint
                .setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        // Without this, a FrameLayout marked will-not-draw can have its draw pass skipped, and
        // this overridden draw would not run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new full-size bitmap is allocated on every draw.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        // Background and children are rendered offscreen so the mask can erase their corners
        // before anything reaches the screen.
        super.draw(offscreenCanvas);
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
    }

    // Mask that clears everything outside the rounded rectangle
    private Bitmap createMask(int width, int height) {
        // The mask is filled opaque, then the rounded rectangle is cleared, which leaves only the
        // corner areas outside the curve opaque for maskPaint to erase.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadiusDip,
                cornerRadiusDip, paint);
        return mask;
    }

}

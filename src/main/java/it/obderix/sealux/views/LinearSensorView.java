/*
 * Draws a linear gauge from up to three images fetched through the Fresco pipeline: a background
 * stretched over the whole view, a bar scaled along one axis to the current fill length, and a
 * needle centred on the bar's end. The setters store the fill fraction and relative geometry, and
 * onDraw turns these fractions into pixels from the canvas size on every draw. setImageUrl starts
 * an encoded-image fetch and attaches a Drawee controller whose listener decodes the fetched bytes
 * into one of the BitmapDrawable fields and then redraws. The attach and detach callbacks forward
 * to the three DraweeHolders, which init creates only when they are null.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.BufferedInputStream;

import it.obderix.sealux.utils.ImageLoader;

public class LinearSensorView extends View
{
    /**
     * Selects which holder and which drawable field a fetch in setImageUrl works with.
     */
    enum ImageType {
        IMAGE_BG,
        IMAGE_NEEDLE,
        IMAGE_BAR
    };

    /**
     * LEFT2RIGHT and RIGHT2LEFT lay the bar along the width and the other two along the height;
     * the reversed values grow the bar from the far edge.
     */
    public enum Orientation {
        LEFT2RIGHT,
        RIGHT2LEFT,
        UP2DOWN,
        DOWN2UP
    }

    /**
     * There is one holder per image; each gets a controller in setImageUrl and follows the view's
     * attach and detach callbacks.
     */
    DraweeHolder<GenericDraweeHierarchy> mDraweeBgHolder = null;
    DraweeHolder<GenericDraweeHierarchy> mDraweeBarHolder = null;
    DraweeHolder<GenericDraweeHierarchy> mDraweeNeedleHolder = null;
    private Paint mPaint;
    private BitmapDrawable mBgDrawable;
    private BitmapDrawable mBarDrawable;
    private BitmapDrawable mNeedleDrawable;
    /**
     * The fill fraction is used unclamped, so a value outside 0..1 draws the bar past its relative
     * end points.
     */
    private float mPercent = 0;
    private CloseableReference<PooledByteBuffer> bytesBG;
    private CloseableReference<PooledByteBuffer> bytesNeedle;
    private CloseableReference<PooledByteBuffer> bytesBar;
    /**
     * Start and end of the bar as fractions of the view's length along the orientation axis.
     */
    private float relBarMinPos;
    private float relBarMaxPos;
    /**
     * The needle size is a fraction of the view's height and width.
     */
    private float relNeedleHeight;
    private float relNeedleWidth;
    private Orientation orientation = Orientation.LEFT2RIGHT;
    /**
     * The needle's offset across the bar axis, as a fraction of the cross dimension: Y for
     * horizontal orientations and X for vertical ones.
     */
    private float relNeedlePos;

    public LinearSensorView(Context context)
    {
        super(context);
        init(context);
    }

    public LinearSensorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LinearSensorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Holders are created only when null, so the call from onAttachedToWindow keeps existing
     * holders and their controllers; only the paint is recreated on each call.
     */
    private void init(Context context)
    {
        if (mDraweeBgHolder == null)
        {
            GenericDraweeHierarchy hierarchyBg = new GenericDraweeHierarchyBuilder(getResources()).build();
            mDraweeBgHolder = DraweeHolder.create(hierarchyBg, getContext());
        }
        if (mDraweeNeedleHolder == null)
        {
            GenericDraweeHierarchy hierarchyNeedle = new GenericDraweeHierarchyBuilder(getResources()).build();
            mDraweeNeedleHolder = DraweeHolder.create(hierarchyNeedle, getContext());
        }

        if (mDraweeBarHolder == null)
        {
            GenericDraweeHierarchy hierarchyBar = new GenericDraweeHierarchyBuilder(getResources()).build();
            mDraweeBarHolder = DraweeHolder.create(hierarchyBar, getContext());
        }

        mPaint = new Paint(0);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float positionX=0;
        float positionY=0;
        float height;
        float width;
        boolean horizontal = orientation == Orientation.LEFT2RIGHT || orientation == Orientation.RIGHT2LEFT;

        // Retrieve field to draw
        width = canvas.getWidth();
        height = canvas.getHeight();

        // Compute actual position of the bar
        float pos = 0;
        // For example, with width 200, min 0.1, max 0.9 and percent 0.5, pos is 20 + 200*0.8*0.5 =
        // 100 px from the start edge.
        if(horizontal)
            pos = relBarMinPos * width + (width * (relBarMaxPos - relBarMinPos) * mPercent);
        else
            pos = relBarMinPos * height + (height * (relBarMaxPos - relBarMinPos) * mPercent);


        // Compute needle geometry and position
        float nW = width * relNeedleWidth;
        float nH = height * relNeedleHeight;
        // Centres the needle on pos along the bar axis, measuring from the far edge for the
        // reversed orientations; for RIGHT2LEFT with width 200, pos 100 and nW 10, X is 200-100-5
        // = 95.
        switch (orientation) {
            case LEFT2RIGHT:
                positionY = height * relNeedlePos;
                positionX = pos - nW / 2;
                break;
            case RIGHT2LEFT:
                positionX = width - pos;
                positionY = height * relNeedlePos;
                positionX = positionX - nW / 2;
                break;
            case DOWN2UP:
                positionX = width * relNeedlePos;
                positionY = height - pos;
                positionY = positionY - nH / 2;
                break;
            case UP2DOWN:
                positionX = width * relNeedlePos;
                positionY = pos - nH / 2;
                break;
        }

        // Draw background image
        if(mBgDrawable != null) {
            // The bitmap is scaled separately on each axis to fill the canvas, so its aspect ratio
            // is not kept.
            Bitmap bytesBg = mBgDrawable.getBitmap();
            final float h = bytesBg.getHeight();
            final float imgW = bytesBg.getWidth();
            Matrix mtx = new Matrix();
            mtx.setScale(width / imgW, height / h);
            canvas.drawBitmap(bytesBg, mtx, mPaint);
        }

        // Draw bar
        if(pos != 0 && mBarDrawable != null)
        {
            // Reached only when pos is nonzero, which keeps the scale along the bar axis from
            // being zero.
            Matrix mtx = new Matrix();
            Bitmap b = mBarDrawable.getBitmap();
            final float h = b.getHeight();
            final float imgW = b.getWidth();
            float posx = 0;
            float posy = 0;
            // The bar's length along the axis becomes pos and its cross size fills the view; for a
            // horizontal bar with a 50 px wide image and pos 100, scaleX is 2.
            float scaleX = horizontal ? pos / imgW : width / imgW;
            float scaleY = horizontal ? height / h : pos / h;
            // Reversed orientations shift the scaled bar so it ends at the far edge and grows
            // toward the start.
            if(orientation == Orientation.DOWN2UP)
                posy = height - pos;
            else if(orientation == Orientation.RIGHT2LEFT)
                posx = width - pos;
            // setScale runs first, about the origin, and postTranslate is applied after it, so the
            // offset is in view pixels and is not scaled.
            mtx.setScale(scaleX, scaleY);
            mtx.postTranslate(posx, posy);
            canvas.drawBitmap(b, mtx, mPaint);
        }

        // Draw needle
        if(nW != 0 && nH != 0 && mNeedleDrawable != null)
        {
            // Drawn only when both needle sizes are nonzero pixels, which avoids a zero scale.
            Matrix mtx = new Matrix();
            Bitmap bytesNeedle = mNeedleDrawable.getBitmap();
            final float h = bytesNeedle.getHeight();
            final float improvWidth = bytesNeedle.getWidth();
            // Scales the needle bitmap to exactly nW by nH, then moves its top-left corner to the
            // position computed above.
            mtx.postScale(nW/improvWidth, nH/h);
            mtx.postTranslate(positionX, positionY);
            canvas.drawBitmap(bytesNeedle, mtx, mPaint);
        }
    }

    /**
     * onDraw uses the stored value as it is, and invalidate schedules that redraw.
     */
    public void setPercent(float percent)
    {
        this.mPercent = percent;
        this.invalidate();
    }

    public void setBgImage(String url)
    {

        setImageUrl(url, ImageType.IMAGE_BG);

    }

    public void setBarImage(String url)
    {
        setImageUrl(url, ImageType.IMAGE_BAR);

    }

    public void setNeedleImage(String url) { setImageUrl(url, ImageType.IMAGE_NEEDLE); }

    private void close(){
    }

    /**
     * The same request drives two things: an encoded-bytes fetch, with this view as caller
     * context, and a Drawee controller whose onFinalImageSet tells the listener when to decode the
     * fetched bytes.
     */
    private void setImageUrl(String url, final ImageType imageType) {
        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse(url))
                .build();
        final DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(imageRequest, this);
        // The holder's current controller is passed to the builder as the old controller so it can
        // be reused.
        DraweeHolder draweeHolder = mDraweeBgHolder;
        if(imageType == ImageType.IMAGE_BG)
            draweeHolder = mDraweeBgHolder;
        else if(imageType == ImageType.IMAGE_NEEDLE)
            draweeHolder = mDraweeBarHolder;
        else if(imageType == ImageType.IMAGE_BAR)
            draweeHolder = mDraweeNeedleHolder;
        DraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(draweeHolder.getController())
                        .setImageRequest(imageRequest)
                        .setControllerListener(
                                new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onFinalImageSet(
                                            final String id,
                                            @Nullable final ImageInfo imageInfo,
                                            @Nullable final Animatable anim) {
                                        CloseableReference<PooledByteBuffer> wrappedbyteBuf = null;
                                        if(imageType == ImageType.IMAGE_BG)
                                            wrappedbyteBuf = bytesBG;
                                        else if(imageType == ImageType.IMAGE_NEEDLE)
                                            wrappedbyteBuf = bytesBar;
                                        else if(imageType == ImageType.IMAGE_BAR)
                                            wrappedbyteBuf = bytesNeedle;
                                        // If the encoded fetch has not finished when the final
                                        // image is reported, the listener registers a Runnable
                                        // with ImageLoader.whenFetched that calls this same method
                                        // again, and it returns before the finally block so the
                                        // data source stays open.
                                        if (wrappedbyteBuf == null && !dataSource.isFinished()) {
                                            final BaseControllerListener<ImageInfo> listener = this;
                                            ImageLoader.whenFetched(dataSource, new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onFinalImageSet(id, imageInfo, anim);
                                                }
                                            });
                                            return;
                                        }
                                        try {
                                            // The fetched result is taken here; both this
                                            // reference and the data source are closed in the
                                            // finally block.
                                            if(wrappedbyteBuf == null)
                                                wrappedbyteBuf = dataSource.getResult();
                                            if (wrappedbyteBuf != null) {
                                                PooledByteBuffer byteBuf = wrappedbyteBuf.get();
                                                PooledByteBufferInputStream in = new PooledByteBufferInputStream(byteBuf);
                                                BufferedInputStream buf = new BufferedInputStream(in);
                                                // The bytes are decoded through a buffered stream
                                                // over the pooled buffer, and the result is cast to
                                                // BitmapDrawable.
                                                BitmapDrawable b = (BitmapDrawable) BitmapDrawable.createFromStream(buf, "src name");
                                                if(imageType == ImageType.IMAGE_BG)
                                                    mBgDrawable = b;
                                                else if(imageType == ImageType.IMAGE_NEEDLE)
                                                    mNeedleDrawable = b;
                                                else if(imageType == ImageType.IMAGE_BAR)
                                                    mBarDrawable = b;
                                                // Requests a redraw so onDraw picks up the new
                                                // drawable.
                                                invalidate();
                                            }
                                        } finally {
                                            // Runs on every path past the early return, including
                                            // an exception thrown while decoding.
                                            dataSource.close();
                                            CloseableReference.closeSafely(wrappedbyteBuf);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        super.onFailure(id, throwable);
                                        // The failure path also closes the encoded-bytes data
                                        // source.
                                        dataSource.close();
                                    }
                                })
                        .build();
        draweeHolder.setController(draweeController);
    }

    /**
     * The new orientation takes effect on the next onDraw.
     */
    public void setOrientation(Orientation orientation){
        this.orientation = orientation;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The holders are detached along with the view so their controllers stop while the view is
        // off the window.
        mDraweeNeedleHolder.onDetach();
        mDraweeBarHolder.onDetach();
        mDraweeBgHolder.onDetach();
        close();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onAttachedToWindow() {
        // Recreates only the missing holders, then attaches all three.
        init(getContext());
        mDraweeNeedleHolder.onAttach();
        mDraweeBarHolder.onAttach();
        mDraweeBgHolder.onAttach();
        super.onAttachedToWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Also accepts the holders' top-level drawables as drawables this view displays, so their
        // invalidation callbacks are honoured.
        return (who == mDraweeNeedleHolder.getHierarchy().getTopLevelDrawable()
                || who == mDraweeBarHolder.getHierarchy().getTopLevelDrawable()
                || who == mDraweeBgHolder.getHierarchy().getTopLevelDrawable())
                || super.verifyDrawable(who);
    }

    @Override
    public void onStartTemporaryDetach()
    {
        super.onStartTemporaryDetach();
        // A temporary detach is handled like a full detach for the holders, and
        // onFinishTemporaryDetach reattaches them.
        mDraweeNeedleHolder.onDetach();
        mDraweeBarHolder.onDetach();
        mDraweeBgHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach()
    {
        super.onFinishTemporaryDetach();
        mDraweeNeedleHolder.onAttach();
        mDraweeBarHolder.onAttach();
        mDraweeBgHolder.onAttach();
    }

    /**
     * The value is a fraction of the axis length, not pixels; the change is followed by a redraw.
     */
    public void setRelBarMaxPos(float relBarMaxPos) {
        this.relBarMaxPos = relBarMaxPos;
        invalidate();
    }

    public void setRelBarMinPos(float relBarMinPos) {
        this.relBarMinPos = relBarMinPos;
        invalidate();
    }

    public void setRelNeedlePos(float relNeedlePos) {
        this.relNeedlePos = relNeedlePos;
        invalidate();
    }

    /**
     * Needle sizes are read as fractions by the next onDraw.
     */
    public void setRelNeedleWidth(float width) { this.relNeedleWidth = width; }

    public void setRelNeedleHeight(float height) { this.relNeedleHeight = height; }
}

/*
 * Draws a button-like image scaled into the view with a ten-pixel border, optionally on top of a
 * blurred, tinted halo. The image comes first from a bitmap downloaded through Fresco by
 * setBgImage, otherwise from one of two resource bitmaps chosen by setCheckOn. The download runs
 * through a DraweeHolder whose controller listener decodes the encoded bytes into mBgDrawable and
 * invalidates the view, so the next onDraw picks it up. The attach, detach and temporary-detach
 * callbacks are forwarded to the holder so Fresco can start and release its request along with the
 * view's lifecycle.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.obderix.arca.R;
import it.obderix.sealux.utils.ImageLoader;

import java.io.BufferedInputStream;

public class ShadowImageView extends View {

    /**
     * Background decoded by the latest finished setBgImage fetch; when non-null it takes
     * precedence over both resource bitmaps in onDraw.
     */
    private BitmapDrawable mBgDrawable;
    /**
     * Used to drive the Fresco download; onDraw never paints its hierarchy and draws bitmaps
     * directly instead. It is created lazily in init, so repeated init calls reuse it.
     */
    DraweeHolder<GenericDraweeHierarchy> mDraweeBgHolder = null;
    private boolean checkOn;
    /**
     * Halo tint as an ARGB int; 0, which is fully transparent black, means no halo is drawn.
     */
    private int mColor;

    private Bitmap mBitmapOn;
    private Bitmap mBitmapOff;
    /**
     * Set to true by init, setCheckOn and a finished download; while it is true, or while the
     * drawing cache is off, onDraw repaints from bitmaps instead of copying the drawing cache.
     */
    private boolean needRedraw;

    public ShadowImageView(Context context) {
        super(context);
        init(context);
    }

    public ShadowImageView(Context context, AttributeSet set){
        super(context, set);
        init(context);

    }

    public ShadowImageView(Context context, AttributeSet set, int defStyle){
        super(context, set, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor and again on each attach. The holder is built only once, but
     * both resource bitmaps are decoded again on every call and needRedraw is set to true, so a
     * reattached view repaints from bitmaps.
     */
    private void init(Context context){
        if (mDraweeBgHolder == null) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.build();
            mDraweeBgHolder = DraweeHolder.create(hierarchy, getContext());
        }
        setDrawingCacheEnabled(true);
        mBitmapOn = BitmapFactory.decodeResource(getResources(), R.mipmap.button_default_no_txt_on);
        mBitmapOff = BitmapFactory.decodeResource(getResources(), R.mipmap.button_default_no_txt);
        needRedraw = true;
    }

    public void setColor(int color){
        mColor = color;
        invalidate();
    }

    public void setBgImage(String image){
        setImageUrl(image);
    }

    public void setCheckOn(boolean checkOn) {
        this.checkOn = checkOn;
        needRedraw = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if((needRedraw || !isDrawingCacheEnabled())) {

            // The sizes are held as long so that dividing them by the float sizes below yields
            // float scale factors.
            final long width = canvas.getWidth();
            final long height = canvas.getHeight();
            Bitmap bitmap = null;

            // Precedence is downloaded background, then the checked bitmap, then the unchecked
            // one.
            if (mBgDrawable != null) {
                bitmap = mBgDrawable.getBitmap();
            } else if (checkOn){
                bitmap = mBitmapOn;
            }else{
                bitmap = mBitmapOff;
            }

            if ((bitmap != null)) {
                // The bitmap is treated as having a 10-pixel margin on every side, so it is fitted
                // into a box 20 pixels larger in each dimension.
                float realWidth = bitmap.getWidth() + 20;
                float realHeight = bitmap.getHeight() + 20;

                // The halo is drawn before the bitmap so that it sits underneath it.
                if (mColor != 0) {
                    Bitmap myColor = highlightImage(bitmap);

                    Matrix matrix = new Matrix();
                    // The halo is scaled by canvas size over bare bitmap size. For example, a
                    // 100x50 bitmap on a 240x140 canvas gives 2.4 by 2.8, which is more than the
                    // 2.0 by 2.0 used for the bitmap itself. The halo bitmap is also 30 pixels
                    // wider and taller than the source, so it spreads beyond the image.
                    matrix.postScale( (width / (realWidth - 20)), (height / (realHeight - 20)));
                    canvas.drawBitmap(myColor, matrix, null);
                }

                float scaleWidth = width / realWidth;
                float scaleHeight = height / realHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // The translation is the scaled margin. With the example above the scale is
                // 240/120 = 2.0 and 140/70 = 2.0, so the bitmap lands at (20, 20) and ends at
                // (220, 120), leaving 20 pixels clear on every side.
                matrix.postTranslate(scaleWidth * 10, scaleHeight * 10);
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }else{
            // Copies the drawing cache instead of repainting; this is reached only when needRedraw
            // is false and the cache is enabled.
            Bitmap bitmap = getDrawingCache(true);
            canvas.drawBitmap(bitmap, 0, 0, null);

        }


    }

    // Highlight the bitmap
    public Bitmap highlightImage(Bitmap src) {

        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 30, src.getHeight() + 30,
                Bitmap.Config.ARGB_8888);

        // setup canvas for painting
        Canvas canvas = new Canvas(bmOut);

        // clear the canvas
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // create a blur paint for capturing alpha
        Paint ptBlur = new Paint();
        // A solid blur of radius 10 keeps the opaque shape intact and adds a soft fringe outside
        // it, and that fringe becomes the visible halo.
        ptBlur.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
        // extractAlpha fills this array with the x and y position of the blurred mask relative to
        // the origin of src, and the mask is drawn at that position.
        int[] offsetXY = new int[2];
        // capture alpha into a bitmap
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
        // create a color paint
        Paint ptAlphaColor = new Paint();
        // Drawing an alpha-only bitmap with a paint fills its coverage with the paint color, which
        // tints the mask with mColor.
        ptAlphaColor.setColor(mColor);

        // paint color for captured alpha region (bitmap)
        canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);

        // free memory
        bmAlpha.recycle();
        // Every call returns a new ARGB_8888 bitmap that is 30 pixels larger than src in each
        // dimension. onDraw makes one on each repaint whenever the color is non-zero.
        return bmOut;
    }

    private void setImageUrl(String url) {

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Evicting both cache entries first forces the fetches below to go back to the source, so
        // a changed image behind the same URL is not served from cache.
        imagePipeline.evictFromMemoryCache(Uri.parse(url));
        imagePipeline.evictFromDiskCache(Uri.parse(url));

        // This encoded-bytes fetch runs alongside the controller's own fetch of the same request.
        // The listener reads these bytes once the controller reports its final image.
        final DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(request, this);

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        // Passing the holder's current controller lets Fresco reuse it instead of allocating a new
        // one.
        PipelineDraweeControllerBuilder tmp = controllerBuilder.setOldController(mDraweeBgHolder.getController());
        PipelineDraweeControllerBuilder tmp2 = (PipelineDraweeControllerBuilder)(tmp.setImageRequest(request));
        AbstractDraweeController controller = tmp2.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(final String id, @Nullable final ImageInfo imageInfo, @Nullable final Animatable animatable) {
                // The controller can finish before the encoded fetch does. In that case this
                // callback is handed to ImageLoader.whenFetched as a Runnable that reruns it with
                // the same arguments. Returning here skips the finally block, so the data source
                // stays open for that rerun.
                if (!dataSource.isFinished()) {
                    ImageLoader.whenFetched(dataSource, new Runnable() {
                        @Override
                        public void run() {
                            onFinalImageSet(id, imageInfo, animatable);
                        }
                    });
                    return;
                }
                CloseableReference<PooledByteBuffer> closeableByteBuffer = null;
                try {
                    closeableByteBuffer = dataSource.getResult();
                    // A finished source can still have no result, and in that case the current
                    // background is kept.
                    if (closeableByteBuffer != null) {
                        PooledByteBuffer imageBuffer = closeableByteBuffer.get();

                        PooledByteBufferInputStream inputStream = new PooledByteBufferInputStream( imageBuffer);

                        BufferedInputStream bufferedInputStream = new BufferedInputStream( inputStream);
                        // The decoded image replaces mBgDrawable, and needRedraw together with
                        // invalidate makes the next onDraw use it.
                        mBgDrawable = (BitmapDrawable) BitmapDrawable.createFromStream(bufferedInputStream, "src name");
                        needRedraw = true;
                        invalidate();
                    }
                }
                finally {
                    // Releases the source and the pooled buffer once decoding is over, whether it
                    // succeeded or threw.
                    dataSource.close();
                    CloseableReference.closeSafely(closeableByteBuffer);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // On failure the success path that closes the encoded fetch does not run, so it is
                // closed here.
                dataSource.close();
            }
        }).build();
        mDraweeBgHolder.setController(controller);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The holder is detached before the view leaves the window so that Fresco can release the
        // request.
        mDraweeBgHolder.onDetach();
        close();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // Calling init again keeps the existing holder, but it re-decodes the resource bitmaps and
        // marks the view for redraw before the holder is attached.
        init(getContext());
        mDraweeBgHolder.onAttach();


        super.onAttachedToWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the holder's top-level drawable lets this view honour invalidation and
        // scheduling callbacks from that drawable.
        if (who == mDraweeBgHolder.getHierarchy().getTopLevelDrawable())
            return true;
        return super.verifyDrawable(who);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach mirrors a full detach for the holder, without the rest of the detach
        // work.
        mDraweeBgHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        // The holder is reattached when the temporary detach ends, which balances
        // onStartTemporaryDetach.
        mDraweeBgHolder.onAttach();
    }

    private void close() {}

}

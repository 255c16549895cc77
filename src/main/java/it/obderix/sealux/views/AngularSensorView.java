/*
 * Draws a gauge: a background bitmap stretched over the canvas, and a needle bitmap stretched the
 * same way and then rotated about the canvas center by an angle interpolated from the percentage
 * between the minimum and maximum needle angles. Each image URL starts a Fresco fetch of the
 * encoded bytes alongside a Drawee controller. When the controller reports its final image, the
 * listener decodes those bytes into the drawable that onDraw uses and invalidates. Both Drawee
 * holders must follow the view's attach and detach calls.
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

/**
 * Gauge view: draws a background image and a needle image rotated between
 * the minimum and maximum angles according to the current percentage.
 */
public class AngularSensorView extends View {
    DraweeHolder<GenericDraweeHierarchy> mDraweeBgHolder = null;
    DraweeHolder<GenericDraweeHierarchy> mDraweeNeedleHolder = null;
    private BitmapDrawable mBgDrawable;
    private BitmapDrawable mNeedleDrawable;
    /**
     * Fraction of the sweep: 0 puts the needle at needleMinAng and 1 puts it at needleMaxAng. It
     * is not clamped.
     */
    private float mPercent  = 0;
    private Paint mPaint;
    private float needleMaxAng;
    private float needleMinAng;

    private CloseableReference<PooledByteBuffer> bytesBG;
    private CloseableReference<PooledByteBuffer> bytesNeedle;
    /**
     * Latest encoded-byte fetch for each image; a new request closes the previous fetch before
     * taking its place.
     */
    private DataSource<CloseableReference<PooledByteBuffer>> mBgDataSource;
    private DataSource<CloseableReference<PooledByteBuffer>> mNeedleDataSource;

    public AngularSensorView(Context context) {
        super(context);
        init(context);
    }

    public AngularSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AngularSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The null checks keep the existing holders, and with them their controllers, when this runs
     * again from onAttachedToWindow; only the paint is recreated.
     */
    private void init(Context context) {
        if (mDraweeBgHolder == null) {
            final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .build();
            mDraweeBgHolder = DraweeHolder.create(hierarchy, getContext());
        }
        if (mDraweeNeedleHolder == null) {
            final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .build();
            mDraweeNeedleHolder = DraweeHolder.create(hierarchy, getContext());
        }
        // Flag 0 leaves bitmap filtering and anti-aliasing off, so scaled images are drawn
        // unfiltered.
        mPaint = new Paint(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long w = canvas.getWidth();
        long h = canvas.getHeight();
        if (mBgDrawable != null) {
            Bitmap bitmap = mBgDrawable.getBitmap();
            float src_w = bitmap.getWidth();
            float src_h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Scales each axis separately to fill the canvas and ignores aspect ratio: a 200x100
            // bitmap on a 400x400 canvas is scaled 2 by 4.
            matrix.postScale(w/src_w, h/src_h);
            canvas.drawBitmap(bitmap, matrix, mPaint);
        }
        if (mNeedleDrawable != null) {
            Bitmap bitmap = mNeedleDrawable.getBitmap();
            // Linear interpolation in degrees: with min -120, max 120 and percent 0.25, the angle
            // is -120 + 0.25 * 240 = -60.
            float ang = mPercent * (needleMaxAng - needleMinAng) + needleMinAng;
            Matrix matrix = new Matrix();
            float src_w = bitmap.getWidth();
            float src_h = bitmap.getHeight();
            // Scaling is applied first and rotation second, about the canvas center, which is also
            // the center of the scaled needle image; positive angles turn clockwise on screen.
            matrix.preScale(w/src_w, h/src_h);
            matrix.postRotate(ang, w/2.0f, h/2.0f);
            canvas.drawBitmap(bitmap, matrix, mPaint);
        }
    }

    public void setPercent(float percent) {
        this.mPercent = percent;
        invalidate();
    }

    public void setBgImage(String bgName) {
        setImageUrl(bgName, ImageType.IMAGE_BG);
    }

    public void setNeedleImage(String needleName) {
        setImageUrl(needleName, ImageType.IMAGE_NEEDLE);
    }

    enum ImageType {IMAGE_BG, IMAGE_NEEDLE, IMAGE_BAR}

    private void setImageUrl(String imageUrl, final ImageType imageType) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build();
        // The encoded bytes come from this separate pipeline fetch rather than from the
        // controller, and are decoded later in onFinalImageSet.
        final DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, this);
        // Any type other than IMAGE_NEEDLE uses the background holder and the background fetch
        // slot.
        DraweeHolder<GenericDraweeHierarchy> mDraweeHolder = mDraweeBgHolder;
        if (imageType == ImageType.IMAGE_BG) {
            mDraweeHolder = mDraweeBgHolder;
        } else if (imageType == ImageType.IMAGE_NEEDLE) {
            mDraweeHolder = mDraweeNeedleHolder;
        }
        if (imageType == ImageType.IMAGE_NEEDLE) {
            // Closing the older fetch releases it before this one replaces it, so each slot keeps
            // at most one fetch open.
            if (mNeedleDataSource != null) mNeedleDataSource.close();
            mNeedleDataSource = dataSource;
        } else {
            if (mBgDataSource != null) mBgDataSource.close();
            mBgDataSource = dataSource;
        }
        // Passing the holder's current controller lets the builder reuse it for the new request.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mDraweeHolder.getController())
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(final String id, @Nullable final ImageInfo imageInfo,
                                                @Nullable final Animatable animatable) {
                        CloseableReference<PooledByteBuffer> bytes = bytesBG;
                        if (imageType == ImageType.IMAGE_BG) {
                            bytes = bytesBG;
                        } else if (imageType == ImageType.IMAGE_NEEDLE) {
                            bytes = bytesNeedle;
                        }
                        // Set when a rerun is scheduled, so that the finally block leaves the
                        // fetch and its bytes open for that rerun.
                        boolean pending = false;
                        try {
                            // If the fetch has no result yet, decoding waits until it finishes and
                            // the previous drawable stays meanwhile.
                            if (bytes == null) bytes = dataSource.getResult();
                            // A fetch that finished without a result skips both this and the
                            // decoding; the old drawable stays and the fetch is closed.
                            if (bytes == null && !dataSource.isFinished()) {
                                pending = true;
                                ImageLoader.whenFetched(dataSource, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Calls this same callback again with the original
                                        // arguments, and that call then reads the finished result.
                                        onFinalImageSet(id, imageInfo, animatable);
                                    }
                                });
                            }
                            if (bytes != null) {
                                PooledByteBuffer mPooledByteBuffer = bytes.get();
                                PooledByteBufferInputStream mPooledByteBufferInputStream = new PooledByteBufferInputStream(mPooledByteBuffer);
                                // Decodes the whole buffer into a new bitmap held by the drawable;
                                // the second argument is only a source name.
                                BitmapDrawable drawable = (BitmapDrawable) BitmapDrawable.createFromStream(new BufferedInputStream(mPooledByteBufferInputStream), "src name");
                                if (imageType == ImageType.IMAGE_BG) {
                                    mBgDrawable = drawable;
                                } else if (imageType == ImageType.IMAGE_NEEDLE) {
                                    mNeedleDrawable = drawable;
                                }
                                AngularSensorView.this.invalidate();
                            }
                        } finally {
                            // Runs on every path except while waiting for the fetch; the drawable
                            // has already been decoded into its own bitmap, so releasing the
                            // pooled buffer here does not affect drawing.
                            if (!pending) {
                                dataSource.close();
                                // closeSafely does nothing with null, so the no-result path also
                                // passes through here.
                                CloseableReference.closeSafely(bytes);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // On a failed load nothing is decoded and the previous drawable stays;
                        // only the fetch is closed.
                        super.onFailure(id, throwable);
                        dataSource.close();
                    }
                })
                .build();
        mDraweeHolder.setController(controller);
    }

    private void close() {}

    /**
     * Angles are in degrees, as passed to Matrix.postRotate. Setting them does not invalidate the
     * view, so they take effect on the next draw.
     */
    public void setNeedleMaxAng(float needleMaxAng) {
        this.needleMaxAng = needleMaxAng;
    }

    public void setNeedleMinAng(float needleMinAng) {
        this.needleMinAng = needleMinAng;
    }

    public float getNeedleMinAng() {
        return needleMinAng;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching both holders lets their controllers release their images while the view is off
        // the window.
        mDraweeNeedleHolder.onDetach();
        mDraweeBgHolder.onDetach();
        close();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs init first so both holders exist before they are attached; any existing holders are
        // kept.
        init(getContext());
        mDraweeNeedleHolder.onAttach();
        mDraweeBgHolder.onAttach();
        super.onAttachedToWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // View checks this before acting on a drawable's invalidation request, and the holders'
        // top-level drawables pass the check as well.
        return (who == mDraweeNeedleHolder.getHierarchy().getTopLevelDrawable()) || (who == mDraweeBgHolder.getHierarchy().getTopLevelDrawable())  || super.verifyDrawable(who);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach, as during list recycling, detaches the holders just like a full
        // detach; onFinishTemporaryDetach reattaches them.
        mDraweeNeedleHolder.onDetach();
        mDraweeBgHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeNeedleHolder.onAttach();
        mDraweeBgHolder.onAttach();
    }
}

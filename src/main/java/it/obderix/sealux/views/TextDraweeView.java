/*
 * Downloads an image through Fresco and shows it as this layout's background, so the layout's
 * children draw over it. setImageUrl starts an encoded-byte fetch and also hands the same request
 * to a DraweeHolder's controller. When the controller reports its final image, its listener
 * decodes the fetched bytes into a Drawable and passes it to setBackground. The view acts as its
 * own ImageDownloadListener and passes any progress it receives on to the listener given to
 * setImageDownloadListener.
 */
package it.obderix.sealux.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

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

import it.obderix.sealux.listener.ImageDownloadListener;

import java.io.BufferedInputStream;

public class TextDraweeView extends LinearLayout implements ImageDownloadListener {

    /**
     * Drives the controller's fetch. What appears on screen is the background decoded from the
     * encoded bytes, not the holder's hierarchy.
     */
    DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
    ImageDownloadListener imageDownloadListener;

    /**
     * The encoded result is borrowed here while the listener decodes it, and the listener's
     * finally block resets it to null.
     */
    private CloseableReference<PooledByteBuffer> bytes;

    /**
     * The most recent encoded fetch, kept so that starting a new one can close the previous one.
     */
    private DataSource<CloseableReference<PooledByteBuffer>> mEncodedDataSource;

    public TextDraweeView(Context context) {
        super(context);
        init(context);
    }

    public TextDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,  defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Builds the holder only on the first call, so the reruns from onAttachedToWindow keep the
     * existing controller.
     */
    private void init(Context context){
        if (mDraweeHolder == null) {
            GenericDraweeHierarchyBuilder hierarchybuilder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = hierarchybuilder.build();
            mDraweeHolder = DraweeHolder.create(hierarchy, getContext());
        }

    }

    public void setImageUrl(String url){
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(request, this);
        // Closing the earlier source before replacing it leaves only the newest encoded fetch
        // tracked by this view.
        if (mEncodedDataSource != null) {
            mEncodedDataSource.close();
        }
        mEncodedDataSource = dataSource;

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder tmp = controllerBuilder.setOldController(mDraweeHolder.getController());
        PipelineDraweeControllerBuilder tmp2 = (PipelineDraweeControllerBuilder)(tmp.setImageRequest(request));
        AbstractDraweeController controller = tmp2.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet( String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                try {
                    // getResult yields null when the source has no result, for example before it
                    // finishes, and then the background is left as it was.
                    if(bytes == null) {
                        bytes = dataSource.getResult();
                    }
                    if (bytes != null) {
                        PooledByteBuffer imageBuffer = bytes.get();

                        PooledByteBufferInputStream inputStream = new PooledByteBufferInputStream( imageBuffer);

                        BufferedInputStream bufferedInputStream = new BufferedInputStream( inputStream);

                        // The empty string is only the source name for the decoded drawable.
                        // setBackground replaces whatever background was set before.
                        setBackground(Drawable.createFromStream(bufferedInputStream, ""));
                    }
                }
                finally {
                    // Closing here releases the source whether decoding succeeded, threw or found
                    // no result.
                    dataSource.close();
                    CloseableReference.closeSafely(bytes);
                    // a closed reference can't be read again
                    bytes = null;
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // On failure the encoded fetch is closed, because the success path that closes it
                // does not run.
                dataSource.close();
            }
        }).setTapToRetryEnabled(true).build();
        // Installing the controller on the holder lets it submit the request while the holder is
        // attached. The request was built with tap-to-retry enabled.
        mDraweeHolder.setController(controller);
    }

    private void close() {}

    @Override
    protected void onDetachedFromWindow() {
        // The holder is detached before the layout leaves the window so that Fresco can release
        // the request.
        mDraweeHolder.onDetach();
        close();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        init(getContext());
        // init keeps the existing holder here; only a view whose holder was never built gets a new
        // one.
        mDraweeHolder.onAttach();

        super.onAttachedToWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the holder's top-level drawable lets this view honour that drawable's
        // invalidation callbacks.
        if (who == mDraweeHolder.getHierarchy().getTopLevelDrawable())
            return true;
        return super.verifyDrawable(who);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach only detaches the holder, and onFinishTemporaryDetach reattaches it.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }

    /**
     * Replaces any previous listener; passing null stops progress from being forwarded.
     */
    public void setImageDownloadListener (final ImageDownloadListener imageDownloadListener) {
        this.imageDownloadListener = imageDownloadListener;
    }

    @Override
    public void onUpdate(final int progress) {
        // Progress is dropped silently while no listener is set.
        if (imageDownloadListener != null) {
            imageDownloadListener.onUpdate(progress);
        }
    }
}

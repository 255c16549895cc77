/*
 * Shows a door camera's snapshot that refreshes about once a second, and sends a door-open request
 * when its button is tapped. Attaching to a window runs init, which inflates the layout once,
 * makes the Handler and creates the Drawee holder. start then posts the snapshot runnable, which
 * builds a fresh URI and calls updateImageUrl. The controller listener there decodes the fetched
 * bytes into the ImageView and, on success or failure, schedules the runnable again after 1000 ms.
 * Detaching sets mClosed and removes pending posts, so the chain ends.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.protocol.SimpleHttpURLConnection;

import java.io.BufferedInputStream;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoDoorDraweeView extends LinearLayout {

    private static Logger Log = LoggerFactory.getLogger(VideoDoorDraweeView.class.getSimpleName());

    private static void DEBUG(final String msg) {
        Log.debug(msg);
    }


    private static void ERROR(final String msg) {
        Log.error(msg);
    }

    private static void ERROR(final String msg , final Throwable t) {
        Log.error(msg, t);
    }

    private ImageView mImageView;
    private Drawable mCameraDrawable;

    /**
     * Snapshot address prefix; the runnable appends an integer right after it, so with this
     * default the number becomes the query string.
     */
    private String IMAGE_VIDEODOOR_URL = "http://10.0.5.200/cgi-bin/DownloadLiveImage?";

    private String OPEN_VIDEODOOR_URL = "http://10.0.5.201/set_521.htm?CHANNEL_NO=0&DO_MODE_C=1&PWM_START_C=1&DO_STATUS_ENABLE=0&PWM_LO_C=1&PWM_HI_C=1&PWM_CNT_C=1&DO_VALUE_P=0&DO_VALUE_S=0&POWER_DELAYTIME=0&ALIAS_CHANNEL=DO&LOGIC_0=OFF&LOGIC_1=ON&Submit=Submit";

    private Handler mHandler;

    DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;

    /**
     * Encoded-image reference read from the data source in onFinalImageSet; it is closed and reset
     * to null at the end of every round.
     */
    private CloseableReference<PooledByteBuffer> bytes;

    private ImageButton mVideoDoorBtn;
    /** Set when the view leaves the window: a snapshot still loading then schedules no other. */
    private boolean mClosed;

    public VideoDoorDraweeView(Context context) {
        super(context);
    }

    public VideoDoorDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDoorDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on each attach. mClosed is cleared so a later start can poll again, and a new Handler
     * replaces the old one. The layout is inflated only while mImageView is null, so re-attaching
     * adds no second child. start and stop use mHandler, so init must have run before either is
     * called.
     */
    public void init(Context context) {
        mClosed = false;
        mHandler = new Handler();
        if (mImageView == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_videodoor, null);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mImageView = (ImageView) findViewById(R.id.cctvImage);
        mVideoDoorBtn = (ImageButton) findViewById(R.id.openvideo_door_btn);
        mVideoDoorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the request on the app's background handler. Any error is only logged.
                ArcaApp.get().postNormalThread(VideoDoorDraweeView.this, new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String doorUrl = OPEN_VIDEODOOR_URL;
                            SimpleHttpURLConnection.sendGet(doorUrl);

                        } catch (Throwable t) {
                            ERROR("Exception while trying to open the video door with url:" + OPEN_VIDEODOOR_URL, t);
                        }
                    }
                });
            }
        });

        // The holder is built once and kept across detach and attach; only its controller is
        // swapped for each snapshot.
        if (mDraweeHolder == null) {
            GenericDraweeHierarchy h = new GenericDraweeHierarchyBuilder(getResources()).build();
            mDraweeHolder = DraweeHolder.create(h, getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both the Drawee controller and the polling chain; a fetch already in flight may
        // still post the runnable, but that run returns at once because mClosed is set.
        mDraweeHolder.onDetach();
        close();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // init runs before the holder attaches because on first attach it is what creates
        // mDraweeHolder.
        init(getContext());
        mDraweeHolder.onAttach();
        super.onAttachedToWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the holder's top-level drawable lets that drawable's invalidations reach this
        // view.
        return who == mDraweeHolder.getHierarchy().getTopLevelDrawable() || super.verifyDrawable(who);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach only pauses the holder; polling goes on because close is not called.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }

    private void close() {
        mClosed = true;
        stop();
    }

    /** The snapshot and open-door addresses the installation gives; null keeps the default. */
    public void setUrls(String imageUrl, String openUrl) {
        if (imageUrl != null) IMAGE_VIDEODOOR_URL = imageUrl;
        if (openUrl != null) OPEN_VIDEODOOR_URL = openUrl;
    }

    public void start() {
        // Posts one immediate run; after that the image listener reposts the runnable, so this
        // single post keeps the loop going.
        mHandler.post(mGetRawImageRunnable);
    }

    public void stop() {
        // Removes only runs still waiting in the queue; a fetch already under way still reposts
        // when it ends, which is why close also sets mClosed.
        mHandler.removeCallbacks(mGetRawImageRunnable);
    }

    // Random suffix keeps every snapshot request distinct
    Runnable mGetRawImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (mClosed) return;
            try {
                // With the default prefix and nextInt returning -42, the URI becomes
                // ...DownloadLiveImage?-42; the number can be negative.
                Uri cctvUri = Uri.parse(String.format("%s%d", IMAGE_VIDEODOOR_URL, new Random().nextInt()));
                updateImageUrl(cctvUri);
            }catch (Throwable t) {
                // An exception here is only logged and nothing is reposted, so a throw before the
                // controller is set ends the polling chain.
                ERROR("Exception:", t);
            }
        }
    };

    public void updateImageUrl(final Uri imageMessageUri) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageMessageUri).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Evicting this URI from the memory and disk caches makes the pipeline fetch again rather
        // than reuse an earlier copy.
        imagePipeline.evictFromMemoryCache(imageMessageUri);
        imagePipeline.evictFromDiskCache(imageMessageUri);
        // A separate encoded fetch whose raw bytes are decoded in the listener; the listener
        // closes this data source when the controller's request finishes.
        final DataSource dataSource = imagePipeline.fetchEncodedImage(imageRequest, this);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mDraweeHolder.getController())
                .setImageRequest(imageRequest)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        try {
                            // The field is null at the start of each round because the finally
                            // block clears it, so each round reads its own result.
                            if (bytes == null) {
                                bytes = (CloseableReference<PooledByteBuffer>) dataSource.getResult();
                            }
                            if (bytes != null) {
                                PooledByteBuffer buffer = bytes.get();
                                PooledByteBufferInputStream is = new PooledByteBufferInputStream(buffer);
                                BufferedInputStream bis = new BufferedInputStream(is);
                                // The bytes are decoded with the platform decoder and shown in
                                // mImageView, stretched by FIT_XY to fill it.
                                mCameraDrawable = Drawable.createFromStream(bis, "src name");
                                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                mImageView.setImageDrawable(mCameraDrawable);
                                mImageView.setVisibility(VISIBLE);
                            }
                        }finally {
                            // Runs whether decoding succeeded or threw: it releases the data
                            // source and the byte reference, then schedules the next snapshot
                            // after 1000 ms.
                            dataSource.close();
                            CloseableReference.closeSafely(bytes);
                            mHandler.postDelayed(mGetRawImageRunnable, 1000);
                            bytes = null;
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        ERROR("onFailure" + id, throwable);
                        // The next attempt is still scheduled after a failure, so polling resumes
                        // once the camera answers again.
                        dataSource.close();
                        mHandler.postDelayed(mGetRawImageRunnable, 1000);
                    }
                })
                .setTapToRetryEnabled(true)
                .build();
        // Installs the new controller, built with the previous one as its old controller, which
        // starts the request.
        mDraweeHolder.setController(controller);
    }

}

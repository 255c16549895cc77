/*
 * Shows a camera feed as a stream of snapshots polled over HTTP, with optional pan, tilt and zoom
 * buttons. start logs in through ArcaApp.postNormalThread, keeps the reply as the session id and
 * posts the pull runnable to the view's handler. Each pull builds a snapshot URL from session,
 * camera, size and quality and fetches it through the Fresco pipeline. When the image is set, the
 * raw bytes are decoded into the ImageView and the next pull is scheduled 200 ms later while
 * playing. Failures show a placeholder and, while playing, redo the login a second later;
 * isPlaying is the flag stop clears to end both loops.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import it.obderix.sealux.Utils;
import it.obderix.sealux.protocol.SimpleHttpURLConnection;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnTouchListener itself so that init can register this view as the listener of every
 * PTZ button.
 */
public class CCTVDraweeView extends LinearLayout implements View.OnTouchListener{

    private static Logger Log = LoggerFactory.getLogger(CCTVDraweeView.class.getSimpleName());

    /**
     * Owns the Fresco controller that runs each snapshot request; attached and detached along with
     * the window, and detached during temporary detaches.
     */
    DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
    private String host;
    private String sessionID;
    private String login;
    private String pwd;
    private String cameraID;
    private String serverID;
    private Drawable mCameraDrawable;
    private ImageView mImageView;
    /**
     * Encoded bytes of the frame being handled; filled from the data source in onFinalImageSet,
     * then closed and reset to null before the next frame can use the field.
     */
    private CloseableReference<PooledByteBuffer> bytes;
    /**
     * Created in init on the thread that attaches the view, which for a View is the UI thread, so
     * the pull loop and its reschedules run there.
     */
    private Handler mHandler;
    /**
     * Sent as-is as the q parameter of every pull.
     */
    private int quality = 7;
    private Uri imageUri;
    private boolean initialized = false;
    /**
     * Used both as the w and h of every pull and, when autoFit is off, as the aspect ratio
     * onMeasure keeps.
     */
    private int currentHeight;
    private int currentWidth;

    /**
     * Set by both start methods and cleared by stop; checked before each reschedule and login
     * retry, so clearing it ends both loops once any request already in flight returns.
     */
    private boolean isPlaying;
    /**
     * When false, onMeasure leaves both the request size and the layout params as they are.
     */
    private boolean needResize = true;
    private int panelWidth;
    private int panelHeight;
    /**
     * Set only by the two-argument constructor; true makes the request size follow the measured
     * panel instead of resizing the view.
     */
    private boolean autoFit;
    /**
     * Read only when init first builds the layout, so it must be set before the view is first
     * attached.
     */
    private boolean hasPtzButtons = false;

    private static void DEBUG(String s) {
        Log.debug(s);
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable t) {
        Log.error(s, t);
    }

    Runnable mGetRawImageRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Uri uri = Uri.parse("http://" + host + "/pull.web" + "?"
                        + "s" + "=" + sessionID + "&"
                        + "camera="+cameraID + "&"
                        + "w" + "=" + currentWidth + "&"
                        + "h" + "=" + currentHeight +"&"
                        + "q" + "=" + quality);
                updateImageUrl(uri);

            } catch (Throwable e) {
                // Any failure while building or starting the request, including a null handler or
                // an unparsable URL, falls back to the placeholder, which also drives the login
                // retry.
                ERROR("Exception:",e);
                showNotAvailableImage();
            }

        }
    };

    public CCTVDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCTVDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Programmatic constructor; the only one that sets autoFit, so views inflated from XML always
     * resize themselves in onMeasure.
     */
    public CCTVDraweeView(Context context, boolean autoFit){
        super(context);
        this.autoFit = autoFit;

    }

    public void setNeedResize(boolean needResize){
        this.needResize = needResize;
    }

    /**
     * Inflates the camera layout as the single child, looks up the image view and buttons, and
     * creates the handler; it must run before start or stop, which both use mHandler.
     */
    public void init(Context context){
        // init runs again on each attach: a view laid out already keeps its layout and state
        if (getChildCount() > 0)
            return;
        initialized = false;
        isPlaying = false;
        mHandler = new Handler();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        final View mainView = LayoutInflater.from(context).inflate(R.layout.layout_cctvcamera,null);
        this.addView(mainView,params);
        mImageView = (ImageView)findViewById(R.id.cctvImage);
        // Created only if missing, so a holder and its controller survive another init.
        if (mDraweeHolder==null)
            mDraweeHolder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(getResources()).build(),getContext());

        ArrayList<Button> buttonsList = new ArrayList<Button>();
        buttonsList.add((Button)findViewById(R.id.cctv_n));
        buttonsList.add((Button)findViewById(R.id.cctv_s));
        buttonsList.add((Button)findViewById(R.id.cctv_e));
        buttonsList.add((Button)findViewById(R.id.cctv_w));
        buttonsList.add((Button)findViewById(R.id.cctv_ne));
        buttonsList.add((Button)findViewById(R.id.cctv_se));
        buttonsList.add((Button)findViewById(R.id.cctv_nw));
        buttonsList.add((Button)findViewById(R.id.cctv_sw));
        buttonsList.add((Button)findViewById(R.id.cctv_zoom_out));
        buttonsList.add((Button)findViewById(R.id.cctv_zoom_in));

        // Buttons get the touch listener only when PTZ is enabled; otherwise they are removed from
        // the layout with GONE.
        for(Button btn : buttonsList) {
            if(hasPtzButtons) {
                btn.setOnTouchListener(this);
                btn.setVisibility(VISIBLE);
            }
            else {
                btn.setVisibility(GONE);
            }
        }

    }

    /**
     * Builds a request for one snapshot, starts a separate fetch of its encoded bytes, and
     * installs a controller whose listener shows those bytes and chains the next pull.
     */
    public void updateImageUrl(Uri uri){

        final Uri imgUrl = uri;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imgUrl).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Every pull reuses the same URL, so both caches are cleared first; otherwise the pipeline
        // could return the earlier frame instead of a new snapshot.
        imagePipeline.evictFromMemoryCache(imgUrl);
        imagePipeline.evictFromDiskCache(imgUrl);
        // This fetch gives the listener the raw encoded bytes, which it decodes itself instead of
        // using the controller's decoded image.
        final DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(request,CCTVDraweeView.this);
        // Passing the old controller lets the builder reuse it instead of creating a fresh one on
        // every frame.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(mDraweeHolder.getController()).setImageRequest(request);
        AbstractDraweeController controller = controllerBuilder
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable anim) {
                        try {

                            // Takes the data source's result only when no frame is pending; a null
                            // result skips drawing but still reaches the finally block.
                            if (bytes == null)
                                bytes = dataSource.getResult();
                            if (bytes != null) {
                                PooledByteBuffer pbb = bytes.get();
                                PooledByteBufferInputStream stream = new PooledByteBufferInputStream(pbb);
                                BufferedInputStream b = new BufferedInputStream(stream);
                                // Decodes the encoded bytes into a new drawable; FIT_XY below
                                // stretches it to the full image view regardless of the snapshot's
                                // aspect ratio.
                                mCameraDrawable = Drawable.createFromStream(b, "src name");
                                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                mImageView.setImageDrawable(mCameraDrawable);
                                mImageView.setVisibility(VISIBLE);
                            }
                        } finally {
                            // Runs even if decoding throws: the data source and the byte reference
                            // are released, and the loop continues whether or not the frame was
                            // drawn.
                            dataSource.close();
                            CloseableReference.closeSafely(bytes);
                            // schedule the next frame, unless stopped meanwhile
                            if (isPlaying)
                                mHandler.postDelayed(mGetRawImageRunnable,200);
                            bytes = null;

                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // No reschedule happens here; the loop restarts only through the login
                        // retry that showNotAvailableImage triggers while playing.
                        ERROR("onFailure"+id,throwable);
                        showNotAvailableImage();
                    }

                }).setTapToRetryEnabled(true).build();

        // Installing the controller on an attached holder starts the request; until onAttach it
        // waits.
        mDraweeHolder.setController(controller);
    }



    @Override
    protected void onDetachedFromWindow() {
        // Detaching the holder before stop halts its requests, and stop then drops any pending
        // pull, so a detached view stops polling.
        mDraweeHolder.onDetach();
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // init comes first because it creates the holder that onAttach uses.
        this.init(getContext());
        mDraweeHolder.onAttach();
        super.onAttachedToWindow();
    }


    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts invalidations from the holder's top-level drawable, which this view does not
        // otherwise own, so the holder's drawable can redraw the view.
        if (who == mDraweeHolder.getHierarchy().getTopLevelDrawable()) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Only the holder is detached here; isPlaying and the handler are untouched, so polling
        // resumes with onFinishTemporaryDetach.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }


    /**
     * Logs in off the handler and posts the first pull to mHandler; a login failure shows the
     * placeholder, which schedules another attempt while isPlaying stays true.
     */
    public void start() {
        isPlaying = true;
        ArcaApp.get().postNormalThread(CCTVDraweeView.this
                , new Runnable() {
                    @Override
                    public void run() {

                        try {


                            // login
                            String loginUrl = "http://" + host + "/login.web"
                                    + "?" + "output" + "=" + "json"
                                    + ";" + "u" + "=" + login
                                    + ";" + "p" + "=" + pwd;
                            // The whole reply body is used as the session id with no parsing, even
                            // though output=json is requested.
                            sessionID = SimpleHttpURLConnection.sendGet(loginUrl);
                            mHandler.post(mGetRawImageRunnable);
                        } catch (Throwable e) {
                            showNotAvailableImage();
                        }

                    }
                });


    }

    /**
     * Same login and first pull as start, but delayed by the given milliseconds; used by the
     * one-second retry.
     */
    private void start(long delay) {
        isPlaying = true;
        ArcaApp.get().postNormalThreadDelayed(CCTVDraweeView.this
                , new Runnable() {
                    @Override
                    public void run() {

                        try {


                            // login
                            String loginUrl = "http://" + host + "/login.web"
                                    + "?" + "output" + "=" + "json"
                                    + ";" + "u" + "=" + login
                                    + ";" + "p" + "=" + pwd;
                            sessionID = SimpleHttpURLConnection.sendGet(loginUrl);
                            mHandler.post(mGetRawImageRunnable);
                        } catch (Throwable e) {
                            showNotAvailableImage();
                        }

                    }
                }, delay);


    }

    public void setInitialized() {
        initialized = true;
    }

    /**
     * Removes only a pull waiting in the handler; a fetch already running finishes, but its
     * listener sees isPlaying false and does not reschedule.
     */
    public void stop() {
        isPlaying = false;
        mHandler.removeCallbacks(mGetRawImageRunnable);

    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            // Updates the request size and, when not auto-fitting, the view's own layout size; the
            // super call in finally still measures with the incoming specs.
            if (this.needResize) {

                this.panelWidth = MeasureSpec.getSize(widthMeasureSpec);
                this.panelHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (this.autoFit) {
                    // A zero width or height, as an unspecified spec can give, keeps the previous
                    // request size.
                    if (this.panelWidth != 0 && this.panelHeight != 0) {
                        this.currentWidth = this.panelWidth;
                        this.currentHeight = this.panelHeight;
                    }
                } else {

                    int desiredWidth;
                    int desiredHeight;

                    // fit 3/4 of the shorter display side, keeping the current aspect ratio
                    Utils.Size size = Utils.getDisplaySizePx(this.getContext());
                    // Landscape 1920x1080 with a 640x480 request gives height 810 and width
                    // 640*810/480 = 1080; portrait 1080x1920 gives width 810 and height
                    // 480*810/640 = 607.
                    if (size.width > size.height) {

                        desiredHeight = (int) (size.height * 3f / 4f);
                        desiredWidth = (int) ((float) (this.currentWidth * desiredHeight) / this.currentHeight);

                    } else {

                        desiredWidth = (int) (size.width * 3f / 4f);
                        desiredHeight = (int) ((float) (this.currentHeight * desiredWidth) / (float) this.currentWidth);

                    }
                    if (ArcaApp.ENABLE_LOGS_LAYOUT) DEBUG("size: " + desiredWidth + "," + desiredHeight);
                    // Changing the layout params here takes effect when the parent next measures;
                    // if there are none, the exception is logged and measuring still goes on.
                    this.getLayoutParams().height = desiredHeight;
                    this.getLayoutParams().width = desiredWidth;
                    this.forceLayout();

                }

            }
        } catch (Exception e) {
            ERROR("onMesure, Error forcing height", e);
        } finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * POSTs one direction command for the current session and camera to ptz.web, off the UI
     * thread; errors are only logged.
     */
    public void sendCCTVCommand(final String command, final int attemps){

        ArcaApp.get().postNormalThread(CCTVDraweeView.this
                , new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // The session id comes from the last login, so commands sent before
                            // start has logged in go out with a null session.
                            String url = String.format("http://%s/ptz.web",host);
                            HashMap<String,String> postParameters= new HashMap<String, String>();
                            postParameters.put("dir",command);
                            postParameters.put("s", sessionID);
                            postParameters.put("camera", cameraID);


                            SimpleHttpURLConnection.sendPost(url, postParameters);


                        } catch (Throwable info) {
                           ERROR("While sendingCCTVCommand",info);
                        }

                    }
                });


    }

    /**
     * Entry point for button presses, passing 30 as attemps.
     */
    public void sendCCTVCommand(final String command){
        this.sendCCTVCommand(command,30);
    }

    public void resetCCTVCommand(){
        // Sends direction n, which onTouch issues on every release to end a move started by a
        // press.
        this.sendCCTVCommand("n",0);
    }


    /**
     * A press sends the move for that button (e to r, n to u, ne to ru, zoom in to i, and so on),
     * and any release sends the reset, so the camera moves only while a button is held.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            if(view.getId() == R.id.cctv_e){
                this.sendCCTVCommand("r");

            } else if(view.getId() == R.id.cctv_n){
                this.sendCCTVCommand("u");

            } else if(view.getId() == R.id.cctv_s){
                this.sendCCTVCommand("d");

            } else if(view.getId() == R.id.cctv_w){
                this.sendCCTVCommand("l");

            }else if(view.getId() == R.id.cctv_ne){
                this.sendCCTVCommand("ru");

            } else if(view.getId() == R.id.cctv_nw){
                this.sendCCTVCommand("lu");

            } else if(view.getId() == R.id.cctv_se){
                this.sendCCTVCommand("rd");

            } else if(view.getId() == R.id.cctv_sw){
                this.sendCCTVCommand("ld");

            } else if(view.getId() == R.id.cctv_zoom_in){
                this.sendCCTVCommand("i");
            }else if(view.getId() == R.id.cctv_zoom_out){
                this.sendCCTVCommand("o");
            }
        }
        if(motionEvent.getAction() == MotionEvent.ACTION_UP){
            this.resetCCTVCommand();
        }


        // Consumes every event, so the button's own touch handling does not run.
        return true;
    }

    public void setHasPtzButtons(boolean hasPtzButtons) {
        this.hasPtzButtons = hasPtzButtons;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Callers include the login runnable and the pipeline failure callback, so the placeholder is
     * set through the main UI handler rather than directly.
     */
    private void showNotAvailableImage() {
        ArcaApp.get().getMainUIHandler().post(
                new Runnable() {

                    @Override
                    public void run() {
                        // Guards against a call before init has found the image view, for example
                        // when start is called before attach.
                        if (mImageView != null) {
                            mImageView.setImageResource(R.drawable.cctv_camera_na);
                            mImageView.setVisibility(View.VISIBLE);
                        }
                        // retry the login after a second, unless stopped
                        if (isPlaying)
                            CCTVDraweeView.this.start( TimeUnit.SECONDS.toMillis(1));

                    }
                }

        );

    }

}

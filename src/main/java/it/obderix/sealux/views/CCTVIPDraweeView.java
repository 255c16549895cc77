/*
 * Shows a network camera's picture inside a layout and can drive its pan, tilt and zoom through
 * protocol commands. start() runs a chain of three asynchronous requests: the camera's video
 * source id, that source's type, then the stream URL. The source type decides whether frames come
 * as an MJPEG stream or as repeated single JPEG snapshots. A CameraDownloader thread reads frames
 * from the URL and posts each decoded Bitmap to the main handler for the ImageView. stop() and the
 * downloader's cancel() share mDataInputStream and the run flag under the view's own monitor.
 * setCameraID, setHasPtzButtons and init must run before start, so that the requests and the
 * buttons use their values.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.Utils;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.cctv.PCmdCCTVGetCameras;
import it.obderix.sealux.protocol.cctv.PCmdCCTVGetSourcesFromCamera;
import it.obderix.sealux.protocol.cctv_proxy.PCmdCCTVProxyGetVideoUrl;
import it.obderix.sealux.protocol.cctv_proxy.PCmdCCTVProxyRunPtz;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the touch listener for its own PTZ buttons. It is also the MjpegDownloaderListener
 * that its downloaders call back, through onMjpegErrorReceived, to be restarted in snapshot mode.
 */
public class CCTVIPDraweeView extends LinearLayout implements View.OnTouchListener, MjpegDownloaderListener {

    private static Logger Log = LoggerFactory.getLogger(CCTVIPDraweeView.class.getSimpleName());

    private static void DEBUG(String s) {
        Log.debug(s);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable t) {
        Log.error(message, t);
    }

    /**
     * Stream that the active downloader reads from. It is set on the downloader thread and closed
     * or cleared by cancel() and stop(), so it may be null between connections.
     */
    private DataInputStream mDataInputStream;
    /**
     * True from start() or a restart until stop(). A pending snapshot restart checks it, so stop()
     * also prevents the next snapshot from being fetched.
     */
    private boolean isPlaying;

    private int mCameraID;

    /**
     * When false, onMeasure leaves sizes and layout params untouched and only measures normally.
     */
    private boolean needResize = true;

    /**
     * Source frame size, used as the aspect ratio when autoFit is false. With autoFit these are
     * overwritten by the panel size on each measure.
     */
    private int currentHeight;
    private int currentWidth;
    private int panelWidth;
    private int panelHeight;
    private boolean autoFit;
    private CameraDownloader mDownloader;
    /**
     * URL returned by the proxy, kept so onMjpegErrorReceived can reconnect without asking for it
     * again.
     */
    private String baseUrl;
    /**
     * lastSnapTime and fps pace snapshot mode. Both are read on the downloader thread, and
     * lastSnapTime is written on the main thread.
     */
    private long lastSnapTime = 0;
    private float fps = 0;

    private ImageView mImageView;

    private boolean hasPtzButtons = false;
    private boolean isJpegSnapshot = false;

    public CCTVIPDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCTVIPDraweeView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public CCTVIPDraweeView(Context context, boolean autoFit){
        super(context);
        this.autoFit = autoFit;
    }

    public void setNeedResize(boolean b) {
        needResize = b;
    }

    /**
     * Must follow setHasPtzButtons. The ten direction and zoom buttons get this view as their
     * touch listener and become visible only if that flag was true at this point. Otherwise they
     * are hidden with GONE and take no space.
     */
    public void init(Context context) {
        isPlaying = false;
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.layout_cctvcamera, null);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mImageView = (ImageView) findViewById(R.id.cctvImage);
        ArrayList<Button> btnArr = new ArrayList<Button>();
        // buttons
        btnArr.add((Button)findViewById(R.id.cctv_n));
        btnArr.add((Button)findViewById(R.id.cctv_s));
        btnArr.add((Button)findViewById(R.id.cctv_e));
        btnArr.add((Button)findViewById(R.id.cctv_w));
        btnArr.add((Button)findViewById(R.id.cctv_ne));
        btnArr.add((Button)findViewById(R.id.cctv_se));
        btnArr.add((Button)findViewById(R.id.cctv_nw));
        btnArr.add((Button)findViewById(R.id.cctv_sw));
        btnArr.add((Button)findViewById(R.id.cctv_zoom_out));
        btnArr.add((Button)findViewById(R.id.cctv_zoom_in));

        for (Button b : btnArr) {
            if (hasPtzButtons) {
                b.setOnTouchListener(this);
                b.setVisibility(View.VISIBLE);
            }else {
                b.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the view as playing before any reply arrives. The stream itself starts only after the
     * request chain in queryCCTVInfo completes.
     */
    public void start() {
        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("Start start()");}
        isPlaying = true;
        queryCCTVInfo();
        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("End start()");}
    }

    /**
     * First step of the chain. The camera reply is parsed as JSON of the form
     * {"video_source":{"video_source_id":N}}, and N is sent on in a second command. That reply's
     * source_type picks the mode, and askVideoUrl then asks for the URL. ResultReceivers built
     * with new Handler() deliver replies on the calling thread's looper, so this must be called
     * from a thread that has one.
     */
    private void queryCCTVInfo() {
        PCmdCCTVGetCameras cmd = new PCmdCCTVGetCameras(mCameraID);

        ResultReceiver rr1 = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");
                if (commands == null) {
                    if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("onReceiveResult(): empty commands");}
                    return;
                }
                for (ProtocolCommand pc : commands){
                    if (pc instanceof PCmdCCTVGetCameras) {
                        PCmdCCTVGetCameras ps = (PCmdCCTVGetCameras) pc;
                        final String cctvSourcesJsonString = ps.getCameras();
                        try {
                            JSONObject obj = new JSONObject(cctvSourcesJsonString);
                            int video_source_id = obj.getJSONObject("video_source").getInt("video_source_id");
                            PCmdCCTVGetSourcesFromCamera cmd1 = new PCmdCCTVGetSourcesFromCamera(video_source_id);
                            ResultReceiver rr2 = new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    ArrayList<ProtocolCommand> commands1 = resultData.getParcelableArrayList("commands");
                                    if (commands1 == null) {
                                        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("onReceiveResult(): empty commands");}
                                        return;
                                    }

                                    for (ProtocolCommand pc1 : commands1){
                                        if (pc1 instanceof PCmdCCTVGetSourcesFromCamera) {
                                            PCmdCCTVGetSourcesFromCamera ps1 = (PCmdCCTVGetSourcesFromCamera) pc1;
                                            final String cctvCameraInfo = ps1.getVideoSources();
                                            try {
                                                JSONObject obj1 = new JSONObject(cctvCameraInfo);
                                                boolean isMJPEG = obj1.getString("source_type").equals("MJPEG");
                                                // Only the exact string MJPEG selects stream mode.
                                                // Any other value, including a different letter
                                                // case, means single JPEG snapshots.
                                                isJpegSnapshot = !isMJPEG;
                                                askVideoUrl();
                                            } catch (Throwable tr) {
                                                // A failure in this inner stage is only logged,
                                                // while a failure in the outer stage also shows the
                                                // not-available image.
                                                ERROR("Exception while ask sources for videosource.id:"+video_source_id, tr);
                                            }
                                        }
                                    }
                                }
                            };
                            ProtocolService.sendCommand(rr2, cmd1);
                        } catch (Throwable t) {
                            ERROR("CCTVIPDraweeView ", t);
                            showNotAvailableImage();
                        }
                    }
                }
            }
        };

        ProtocolService.sendCommand(rr1, cmd);
    }

    /**
     * Third step: asks the proxy for the stream URL of mCameraID. It then replaces any running
     * downloader with a new one in the mode chosen by isJpegSnapshot.
     */
    private void askVideoUrl() {
        final PCmdCCTVProxyGetVideoUrl cmd = new PCmdCCTVProxyGetVideoUrl(mCameraID);

        ResultReceiver rr = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");
                if (commands == null) {
                    if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("onReceiveResult(): empty commands");}
                    return;
                }
                for (ProtocolCommand pc : commands){
                    if (pc instanceof PCmdCCTVProxyGetVideoUrl) {
                        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("Got PCmd in PCmdCCTVProxyGetVideoUrl : " + pc.toString());}
                        PCmdCCTVProxyGetVideoUrl ps = (PCmdCCTVProxyGetVideoUrl) pc;

                        try {
                            baseUrl = ps.getUrl();
                            // The URL is parsed before stop(), so a malformed reply only gets
                            // logged and leaves the current downloader running.
                            URL url = new URL(baseUrl);
                            // stop() cancels the previous downloader and clears isPlaying. The
                            // flag is then set back so that snapshot restarts keep working.
                            stop();
                            isPlaying = true;
                            mDownloader = new CameraDownloader(url, isJpegSnapshot);
                            mDownloader.setListener(CCTVIPDraweeView.this);
                            mDownloader.start();

                        } catch (Throwable tr) {
                            ERROR("Exception while starting MJpegDownloader", tr);
                        }
                    }
                }
            }
        };
        ProtocolService.sendCommand(rr, cmd);
    }

    /**
     * Cancels the downloader and drops the shared stream. The downloader reference is kept until
     * askVideoUrl or a reconnect replaces it.
     */
    public void stop() {
        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("Start stop()");}
        isPlaying = false;
        if (mDownloader != null) {
            mDownloader.cancel();
        }
        mDataInputStream = null;
        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("End stop()");}
    }

    /**
     * Called on the main thread from the snapshot path, after the pacing delay, once a snapshot
     * connection yields no more images. It opens a new downloader on baseUrl, so each snapshot
     * gets its own connection.
     */
    @Override
    public void onMjpegErrorReceived() {
        try {
            stop();
            isPlaying = true;
            URL url = new URL(baseUrl);
            mDownloader = new CameraDownloader(url, isJpegSnapshot);
            mDownloader.setListener(CCTVIPDraweeView.this);
            mDownloader.start();
        } catch (Throwable t) {
            ERROR("Exception on onMjpegErrorReceived",t);
        }
    }

    public void setFps(float fps) {
        this.fps = fps;
    }
    public void setCameraID(int ID) {
        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG(" setCameraID("+ID+")");}
        mCameraID = ID;
    }

    public void setCurrentHeight(int h) {
        currentHeight = h;
    }

    public void setCurrentWidth(int w) {
        currentWidth = w;
    }

    /**
     * Sizes the view either from the parent's spec or from the display. With autoFit, the panel
     * size becomes the current size, unless either side is zero. Otherwise the layout params are
     * set so that the side along the display's shorter dimension is three quarters of it, and the
     * other side keeps the currentWidth to currentHeight ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (needResize) {
                panelWidth = MeasureSpec.getSize(widthMeasureSpec);
                panelHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (autoFit) {
                    if (panelWidth != 0 && panelHeight != 0) {
                        currentWidth = panelWidth;
                        currentHeight = panelHeight;
                    }
                }else {
                    Utils.Size displaySizePx = Utils.getDisplaySizePx(getContext());
                    float newWidth = displaySizePx.width;
                    float newHeight = displaySizePx.height;
                    int targetHeight;
                    int targetWidth;

                    if (newWidth > newHeight) {
                        // Landscape
                        targetHeight = (int)(newHeight * 3f / 4f);
                        // Example: a landscape display of 1920x1080 with a 640x480 source gives
                        // targetHeight 810 and targetWidth 640*810/480 = 1080. The product is
                        // computed in int before the cast, and currentHeight must be nonzero.
                        targetWidth = (int)(((float)(currentWidth * targetHeight)) / currentHeight);
                    }else {
                        // Portrait
                        targetWidth = (int)(newWidth * 3f / 4f);
                        // Example: a portrait display of 1080x1920 with a 640x480 source gives
                        // targetWidth 810 and targetHeight 480*810/640 = 607.5, truncated to 607.
                        targetHeight = (int)(((float)(currentHeight * targetWidth)) / currentWidth);
                    }
                    if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("size: "+targetWidth+","+targetHeight);}
                    getLayoutParams().height = targetHeight;
                    getLayoutParams().width = targetWidth;
                }
            }
        }catch (Exception e) {
            // Errors such as missing layout params are only logged. The finally block still calls
            // super.onMeasure, which Android requires so that a measured size is set.
            ERROR("onMesure, Error forcing height", e);
        }finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Posts one PTZ command for mCameraID to ArcaApp's normal thread and sends it with a null
     * receiver, so no reply is handled. Failures are logged.
     */
    public void sendCCTVCommand(final String command, int delay) {
        ArcaApp.get().postNormalThread(this, new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolService.sendCommand(null, new PCmdCCTVProxyRunPtz(mCameraID, command));

                }catch (Throwable t) {
                    ERROR("Exception on sendCCTVCommand", t);
                }
            }
        });
    }

    public void sendCCTVCommand(String command) {
        sendCCTVCommand(command, 30);
    }


    /**
     * Sent on every release of a PTZ button.
     */
    public void resetCCTVCommand() {
        sendCCTVCommand("n", 0);
    }

    /**
     * A press sends the button's command: u, d, l or r, their two-letter diagonals, or i and o for
     * zoom. A release sends "n", and other actions such as moves are ignored. Returning true
     * consumes every event, so the buttons' own click handling never runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if (v.getId() == R.id.cctv_e) {
                sendCCTVCommand("r");
            } else if (v.getId() == R.id.cctv_n) {
                sendCCTVCommand("u");
            } else if (v.getId() == R.id.cctv_s) {
                sendCCTVCommand("d");
            } else if (v.getId() == R.id.cctv_w) {
                sendCCTVCommand("l");
            } else if (v.getId() == R.id.cctv_ne) {
                sendCCTVCommand("ru");
            } else if (v.getId() == R.id.cctv_nw) {
                sendCCTVCommand("lu");
            } else if (v.getId() == R.id.cctv_se) {
                sendCCTVCommand("rd");
            } else if (v.getId() == R.id.cctv_sw) {
                sendCCTVCommand("ld");
            } else if (v.getId() == R.id.cctv_zoom_in) {
                sendCCTVCommand("i");
            } else if (v.getId() == R.id.cctv_zoom_out) {
                sendCCTVCommand("o");
            }

        }else if(event.getAction()==MotionEvent.ACTION_UP) {
            resetCCTVCommand();
        }

        return true;
    }

    public void setHasPtzButtons(boolean b) {
        hasPtzButtons = b;
    }

    /**
     * Background thread that holds one connection at a time and keeps reconnecting until cancel()
     * clears run. In stream mode it splits multipart MJPEG data into frames by locating the JPEG
     * start marker, then using a content-length header or the end marker. In snapshot mode it
     * decodes whole images from the body.
     */
    class CameraDownloader extends Thread {
        /**
         * JPEG start-of-image and end-of-image markers.
         */
        private final byte[] SOI_MARKER = {(byte) 0xFF, (byte) 0xD8};
        private final byte[] EOF_MARKER = {(byte) 0xFF, (byte) 0xD9};
        private final String CONTENT_LENGTH = "content-length";
        private final static int HEADER_MAX_LENGTH = 100;
        /**
         * 40100 bytes. This bounds marker scans, sets the mark limit for read-ahead and sizes the
         * stream-mode buffer.
         */
        private final static int FRAME_MAX_LENGTH = 40000 + HEADER_MAX_LENGTH;
        private int mContentLength = -1;

        private URL mServerUrl = null;
        private MjpegDownloaderListener listener;
        private boolean run = true;
        private boolean mIsJPEGSnap;


        public CameraDownloader(URL serverUrl, boolean isJPEGSnap) {
            super();
            if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("CameraDownloader("+serverUrl+")");}
            this.mServerUrl = serverUrl;
            this.listener = null;
            this.mIsJPEGSnap = isJPEGSnap;
        }

        /**
         * May run on the main thread via stop(), or on this thread itself in snapshot mode. run is
         * cleared under the view's monitor, the same lock run() takes before publishing the
         * stream, so a stream opened after cancel is never published. Closing the published stream
         * makes any further read on it throw.
         */
        public void cancel() {
            if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("Start cancel()");}
            synchronized (CCTVIPDraweeView.this) {
                run = false;
            }
            interrupt();
            try {
                if (mDataInputStream != null) {
                    mDataInputStream.close();
                }
            }catch (Throwable t) {
                ERROR("Exception while closing data input stream", t);
            }
            if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("End cancel()");}
        }

        public boolean isRunning() {
            return run;
        }

        public void setListener(MjpegDownloaderListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("Start run()");}
            // Outer loop: while run stays true, a reconnect follows immediately after any
            // exception or after the inner loop ends.
            while (run) {
                Handler mainHandler = ArcaApp.get().getMainUIHandler();
                HttpURLConnection urlConnection = null;
                BufferedInputStream buffin = null;
                try {
                    if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("  start connection");}
                    urlConnection = (HttpURLConnection) mServerUrl.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Both connect and read time out after 60 seconds, so a stalled camera
                    // surfaces as an exception followed by a reconnect.
                    urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(60));
                    urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(60));
                    int responseCode = urlConnection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK){
                        // OK
                    }else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

                        // One redirect (302, 301 or 303) is followed by hand with the same
                        // settings. mServerUrl is replaced, so later reconnects go straight to the
                        // new location. Any other non-200 code goes on to getInputStream, which
                        // throws for error statuses and leads to the catch below.
                        String newUrl = urlConnection.getHeaderField("Location");
                        if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("  Connection redirected to "+newUrl);}
                        mServerUrl = new URL(newUrl);
                        urlConnection.disconnect();
                        urlConnection = (HttpURLConnection) mServerUrl.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(60));
                        urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(60));

                    }

                    final InputStream in = urlConnection.getInputStream();
                    // Stream mode gives the buffer FRAME_MAX_LENGTH bytes, matching the mark limit
                    // that readMjpegFrame uses to rewind.
                    if (mIsJPEGSnap) {
                        buffin = new BufferedInputStream(in);
                    }else {
                        buffin = new BufferedInputStream(in, FRAME_MAX_LENGTH);
                    }

                    synchronized (CCTVIPDraweeView.this) {
                        if (run) {
                            mDataInputStream = new DataInputStream(buffin);
                        }
                    }
                    while (run) {
                        Bitmap bmp = null;
                        if (!mIsJPEGSnap) {
                            bmp = readMjpegFrame();
                        }else {
                            bmp = BitmapFactory.decodeStream(mDataInputStream);
                        }
                        // In stream mode a null frame is dropped and reading goes on. In snapshot
                        // mode a null ends one image: the thread cancels itself and schedules the
                        // restart on the main handler.
                        if (bmp == null) {
                            if (mIsJPEGSnap) {
                                long delay = 0;
                                if (fps > 0) {
                                    long elapsedTime = System.currentTimeMillis() - lastSnapTime;
                                    // Example: fps 2 with 200 ms since the last snapshot gives 500
                                    // - 200 = 300 ms. An fps of 0 or less, or an overdue snapshot,
                                    // gives 0. The first restart, with lastSnapTime still 0, is
                                    // never delayed.
                                    delay = (long)(1000f/fps) - elapsedTime;
                                    if (delay < 0) {
                                        delay = 0;
                                    }
                                }
                                if (ArcaApp.ENABLE_LOGS_CAMERA) {
                                    DEBUG("url:" + baseUrl + "  wait: " + Long.toString(delay));
                                }

                                cancel();

                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        long millis = System.currentTimeMillis();
                                        // Set when the restart fires, so the next delay counts
                                        // from the start of the next fetch.
                                        lastSnapTime = millis;
                                        // Checking isPlaying means a stop() between scheduling and
                                        // firing ends the snapshot cycle.
                                        if (listener != null && isPlaying) {
                                            listener.onMjpegErrorReceived();
                                        }
                                    }
                                }, delay);
                            }

                        }else {
                            // The run check below keeps a frame decoded after cancel() from being
                            // posted to the image view.
                            if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("  read bitmap");}
                            // post to run on ui thread
                            if (run) {
                                final Bitmap finalBmp = bmp;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mImageView.getVisibility() != View.VISIBLE) {
                                            mImageView.setVisibility(View.VISIBLE);
                                        }
                                        mImageView.setImageBitmap(finalBmp);
                                    }
                                });
                            }
                        }
                    }
                }catch (Throwable t) {
                    ERROR("Exception while downloading stream", t);
                    // Only a downloader still meant to run shows the not-available image. Errors
                    // caused by cancel closing the stream are only logged.
                    if (run) {
                        showNotAvailableImage();
                    }
                }

                // Closing happens on every pass, after success or error, before the outer loop
                // decides whether to reconnect.
                try {
                    if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("  closing connection");}
                    if (buffin != null) {
                        buffin.close();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }catch (Exception e) {
                    ERROR("Exception while closing stream", e);
                }

            }
            if (ArcaApp.ENABLE_LOGS_CAMERA) {DEBUG("End run()");}
        }

        /**
         * Consumes bytes until the whole sequence has been read and returns how many bytes that
         * took, marker included. Example: "ab" FF D8 gives 4. Returns -1 after FRAME_MAX_LENGTH
         * bytes without a match; end of stream or a read error throws IOException.
         */
        private int getEndOfSeqeunce(DataInputStream in, byte[] sequence) throws IOException {
            int matches = 0;
            for (int i = 0; i < FRAME_MAX_LENGTH; i++) {
                try {
                    byte b = (byte) in.readUnsignedByte();
                    if (b == sequence[matches]) {
                        matches++;
                        if (matches == sequence.length) {
                            return i + 1;
                        }
                    } else {
                        matches = 0;
                    }
                } catch (IOException ioe) {
                    throw ioe;
                } catch (Throwable tex) {
                    return -1;
                }
            }

            return -1;
        }

        /**
         * Example: "ab" FF D8 gives 4 - 2 = 2, the count of bytes before the marker. A result of
         * -1 passes through unchanged.
         */
        private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
            int end = getEndOfSeqeunce(in, sequence);
            return (end < 0) ? (-1) : (end - sequence.length);
        }

        /**
         * Parses the header lines with Properties, where the colon in "Content-Length: 1234"
         * separates key from value. The key is then matched case-insensitively and 1234 is
         * returned. A missing header or a non-numeric value throws NumberFormatException, which
         * readMjpegFrame handles.
         */
        private int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException {

            ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
            Properties props = new Properties();
            props.load(headerIn);
            Enumeration<?> keys = props.propertyNames();
            while (keys.hasMoreElements()){
                String key = (String) keys.nextElement();
                if (key.toLowerCase().equals(CONTENT_LENGTH)) {
                    return Integer.parseInt(props.getProperty(key));
                }
            }
            throw new NumberFormatException("parseContentLength not found content lenght");
        }

        /**
         * Reads exactly length bytes, looping because read may return fewer than asked. A negative
         * length or an early end of stream throws. The initial capacity is capped at
         * FRAME_MAX_LENGTH, and longer frames simply grow the buffer.
         */
        private byte[] readFrameData(DataInputStream in, int length) throws IOException {
            if (length < 0) {
                throw new IOException("Invalid content length: " + length);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, FRAME_MAX_LENGTH));
            byte[] buf = new byte[4096];
            int remaining = length;
            while (remaining > 0) {
                int n = in.read(buf, 0, Math.min(buf.length, remaining));
                if (n < 0) {
                    throw new EOFException();
                }
                out.write(buf, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        }

        /**
         * Marks the stream, scans to the start marker to learn the header length, rewinds and
         * reads that header. The frame length comes from the header's Content-Length or, failing
         * that, from scanning forward from the start marker through the end marker. It then
         * rewinds again, skips the header and reads the frame. Example: a 60-byte header with
         * Content-Length 1234 reads bytes 60 to 1293 after the mark.
         */
        Bitmap readMjpegFrame() throws IOException {
            mDataInputStream.mark(FRAME_MAX_LENGTH);
            int headerLen = getStartOfSequence(mDataInputStream, SOI_MARKER);
            if (headerLen == -1) {
                return null;
            }else {
                mDataInputStream.reset();
                byte[] header = new byte[headerLen];
                mDataInputStream.readFully(header);
                try {
                    mContentLength = parseContentLength(header);
                } catch (NumberFormatException nfe) {
                    // The scan starts at the start marker, so its result counts both markers and
                    // equals the frame length. A result of -1 means no end marker was found within
                    // FRAME_MAX_LENGTH, and the frame is dropped.
                    mContentLength = getEndOfSeqeunce(mDataInputStream, EOF_MARKER);
                }
                mDataInputStream.reset();

                if (mContentLength != -1) {
                    mDataInputStream.skipBytes(headerLen);
                    byte[] frameData = readFrameData(mDataInputStream, mContentLength);
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(frameData));
                }else {
                    return null;
                }
            }
        }

    }

    /**
     * Posts to the main handler because it is called from the downloader thread and from the first
     * reply callback. It does nothing until init has set mImageView.
     */
    private void showNotAvailableImage() {
        ArcaApp.get().getMainUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mImageView != null) {
                    mImageView.setImageResource(R.drawable.cctv_camera_na);
                    mImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}

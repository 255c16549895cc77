/*
 * Shows a chart image that is downloaded over HTTP with a bearer token and downloaded again at a
 * fixed interval. After the URL, token, refresh interval and time series are set, start posts a
 * DownloadImageRunnable on the app's normal-priority handler. Each run adds the series' time range
 * to the URL, decodes the response into a bitmap, stores it in the app's image cache and posts it
 * to the ImageView through the main UI handler. The runnable then reposts itself after mRefresh
 * seconds until stop sets the shared stop flag and drops the reference to it.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.popups.objects.GrafanaTimeserie;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrafanaDraweeView extends ConstraintLayout {

	private static Logger Log = LoggerFactory.getLogger(GrafanaDraweeView.class.getSimpleName());

    /**
     * Held weakly; when get() returns null the download runnable calls stop() instead of
     * downloading.
     */
    private WeakReference<GrafanaTimeserie> mTimeserie;
    private String mImageUrl;
    private String mToken = null;
    /**
     * Seconds between downloads, converted to milliseconds when rescheduling, so 30 gives 30000
     * ms.
     */
    private int mRefresh;
    
    /**
     * Volatile so that the running runnable sees the change stop makes, which it checks before
     * rescheduling itself.
     */
    private volatile DownloadImageRunnable mDowloadImage = null;
    private ImageView mImageView;
    private ProgressBar mProgressIndicatorView;
    
    /**
     * Volatile for the same reason: start and stop write it, and the runnable reads it before
     * downloading and before rescheduling.
     */
    private volatile boolean stopRunnable;

	private static void DEBUG(String m) {
		Log.debug(m);
	}

	private static void ERROR(String m) {
		Log.error(m);
	}

	private static void ERROR(String m, Throwable e) {
		Log.error(m, e);
	}

    public GrafanaDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GrafanaDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GrafanaDraweeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context pContext) {

        LayoutInflater inflater = LayoutInflater.from(pContext);

        // The inflated layout fills this view, and the progress bar stays visible until the first
        // bitmap arrives.
        View v = inflater.inflate(R.layout.layout_grafana, null);
        this.addView(v, new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageView = (ImageView) this.findViewById(R.id.imageview);
        mProgressIndicatorView = (ProgressBar) this.findViewById(R.id.indeterminateBar);
        mProgressIndicatorView.setVisibility(View.VISIBLE);
    }

    public void setImageUrl(String url) {
        this.mImageUrl = url;
    }

    public void setToken(String pToken) {
        this.mToken = pToken;
    }

    public void setRefresh(int pRefresh) {
        this.mRefresh = pRefresh;
    }

    public void setTimeserie(GrafanaTimeserie timeserie) {
        this.mTimeserie = new WeakReference<>(timeserie);
    }

    /**
     * Only the token is checked, so start and stop do nothing until setToken is called; the URL
     * and time series must also be set before start.
     */
    public boolean isInitialized() {
        return mToken!=null;
    }
        
    public void start() {

        if (!isInitialized()) return;

    	if (ArcaApp.ENABLE_LOGS_GRAFANA) {
    		DEBUG(this + "Start start()");
    	}
    	try {
	        stopRunnable = false;
	        this.mProgressIndicatorView.setVisibility(View.VISIBLE);
	        // A runnable that is already scheduled is not posted again, so repeated start calls
	        // keep a single download loop.
	        if (mDowloadImage==null) {
	        	mDowloadImage = new DownloadImageRunnable(this.mImageUrl, this.mToken);
	        	ArcaApp.get().getNormalPriorityHandler().post(mDowloadImage);
	        }
    	} catch (Throwable throwable) {
    		ERROR("Exception while starting grafana", throwable);
    	}
    	if (ArcaApp.ENABLE_LOGS_GRAFANA) {
    		DEBUG(this + "End start()");
    	}
    }

    public void stop() {

        if (!isInitialized()) return;

    	if (ArcaApp.ENABLE_LOGS_GRAFANA) {
    		DEBUG(this + "Start stop()");
    	}
        // Setting the flag, closing the connection to break a blocking read, and dropping the
        // reference together end the loop: the old runnable no longer matches mDowloadImage, so it
        // does not reschedule even if start creates a new one right away.
        stopRunnable = true;
        if (mDowloadImage!=null) {
        	mDowloadImage.disconnect();
        }
        mDowloadImage = null;
    	if (ArcaApp.ENABLE_LOGS_GRAFANA) {
    		DEBUG(this + "End stop()");
    	}
    }
        
    @Override
    public String toString() {
    	return this.mImageUrl + " " + super.toString();
    }
    
    public boolean isPlaying() {
    	return true;
    }
    
    /**
     * Periodically downloads the Grafana panel image and shows it
     */

    private class DownloadImageRunnable implements Runnable {

		HttpURLConnection urlConnection = null;

		private final String imageUrl;
		private final String token;

    	DownloadImageRunnable(String imageUrl, String token) {
    		this.imageUrl = imageUrl;
    		this.token = token;
    	}

        public void disconnect() {
        	if (urlConnection!=null) {
        		urlConnection.disconnect();
        	}
        }

		@Override
		public void run() {

			if (ArcaApp.ENABLE_LOGS_GRAFANA) {
				DEBUG(GrafanaDraweeView.this + "Start DownloadImageRunnable::doInBackground ");
			}
			
			GrafanaTimeserie timeserie = mTimeserie.get();
			if (timeserie==null) {
				GrafanaDraweeView.this.stop();
				return;
			}
			Bitmap bitmap = null;
			try {
				if (ArcaApp.ENABLE_LOGS_GRAFANA) {
					DEBUG(GrafanaDraweeView.this + "  stoppable:" + stopRunnable);
				}
				if (!stopRunnable) {
					// The time range is appended with '&', so the stored URL must already carry a
					// query string.
					String imageWithDateTime = String.format(Locale.ENGLISH, "%s&to=%d&from=%d", imageUrl, timeserie.getStartTime(), timeserie.getEndTime());
					URL url = new URL(imageWithDateTime);

		    		if (ArcaApp.ENABLE_LOGS_GRAFANA) {
						DEBUG(GrafanaDraweeView.this + "  url:" + imageWithDateTime);
		    		}

	                urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", token));
					urlConnection.setConnectTimeout(6000);
					urlConnection.setRequestMethod("GET");
	                bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());

	                // The cache receives the decode result even when decoding returned null.
	                ArcaApp.get().getGrafanaImageCache().updateImage(imageUrl, bitmap);

					if (bitmap!=null) {
						final Bitmap b = bitmap;
						// The image and progress bar are changed through the main UI handler
						// rather than directly from this runnable.
						ArcaApp.get().getMainUIHandler().post(new Runnable() {
							@Override
							public void run() {
								mProgressIndicatorView.setVisibility(View.INVISIBLE);
								mImageView.setImageBitmap(b);
							}
						});
					}
				} else {
					return;
				}
			} catch (IOException e) {
				ERROR("Interrupted download");
			} catch (Exception e) {
				ERROR("Exception on grafana view", e);
			} finally {
				// The connection is closed and the next run is scheduled here, so a failed
				// download also retries after mRefresh seconds; a stopped or replaced runnable
				// does not reschedule.
				disconnect();
				if (!stopRunnable && mDowloadImage == this) {
					ArcaApp.get().getNormalPriorityHandler().postDelayed(this, TimeUnit.SECONDS.toMillis(mRefresh));
				}
			}

			if (ArcaApp.ENABLE_LOGS_GRAFANA) {
				DEBUG(GrafanaDraweeView.this + "End DownloadImageRunnable::doInBackground()");
			}
        }

    }    
}

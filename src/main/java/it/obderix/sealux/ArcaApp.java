/*
 * Sets up the app process: onCreate starts crash reporting, fonts, the Fresco image pipeline and
 * logging, builds every helper manager and watch context, and starts three background handler
 * threads next to a main-thread handler. Other code reaches all of these through the static get()
 * and the getters. init() and cleanUp() pass init/deinit calls to the managers. A synchronized
 * counter of foreground activities starts the protocol and AV polling when the app comes to the
 * foreground, and stops them five seconds after the last activity leaves. Helpers launch other
 * apps and zip the rolling log files into a chooser intent for mail.
 */
package it.obderix.sealux;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.v4.content.FileProvider;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.status.OnConsoleStatusListener;

import com.crashlytics.android.Crashlytics;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import io.fabric.sdk.android.Fabric;

import it.obderix.arca.R;
import it.obderix.sealux.helpers.UUIDHelper;
import it.obderix.sealux.helpers.alarmsystems.AlarmSystemsManager;
import it.obderix.sealux.helpers.avmanager.BrowseAVManager;
import it.obderix.sealux.helpers.avpoller.AVPollingManager;
import it.obderix.sealux.helpers.cfgmanager.CfgManager;
import it.obderix.sealux.helpers.httpauthenticator.HttpAuthenticatorManager;
import it.obderix.sealux.helpers.i18nmanager.I18NManager;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.helpers.notificationmanager.AlarmNotificationManager;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.helpers.passy.PassyManager;
import it.obderix.sealux.helpers.ringbellmanager.RingBellClientManager;
import it.obderix.sealux.helpers.ringbellmanager.RingBellManager;
import it.obderix.sealux.helpers.ringbellmanager.RingBellServerManager;
import it.obderix.sealux.helpers.ringtonemanager.SoundManager;
import it.obderix.sealux.helpers.scenes.ScenarioContext;
import it.obderix.sealux.helpers.scenes.ScenesManager;
import it.obderix.sealux.helpers.schedulejob.ScheduleJobManager;
import it.obderix.sealux.helpers.scripts.ConditionsEvaluator;
import it.obderix.sealux.helpers.scripts.ConditionsEvaluatorSimple;
import it.obderix.sealux.helpers.stewardmanager.StewardManager;
import it.obderix.sealux.helpers.watch.AISWatchContext;
import it.obderix.sealux.helpers.watch.AMWatchContext;
import it.obderix.sealux.helpers.watch.DomoWatchContext;
import it.obderix.sealux.helpers.watch.SEMWatchContext;
import it.obderix.sealux.helpers.watch.TMSWatchContext;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.images.GrafanaImageCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

//-----------------------------------------------------------------
//							 The Application
//-----------------------------------------------------------------
public class ArcaApp extends Application {

	/**
	 * Both helpers log at error level, so every message this class writes, including plain
	 * progress markers, appears as an error.
	 */
	private static void ERROR(final String s) {Log.error(s);}

	private static void ERROR(final String s, final Throwable e) {Log.error(s,e);}

	public static final boolean ENABLE_RESEND_WATCH = true;
	public static final boolean ENABLE_POLLING_AVMANAGER = true;
	public static final boolean FORCE_PORT_FORWARDING = false;

	public static final boolean ENABLE_MEMORY_CHECK = false;
	public static final int MAX_CACHE_PANELS = 30;

	/**
	 * 2 seconds, 2000 ms, next to the 10000 ms value below.
	 */
	public static final long TIMEOUT_CLIENT_FSM_ON_START = TimeUnit.SECONDS.toMillis(2);
	public static final long TIMEOUT_CLIENT_FSM = TimeUnit.SECONDS.toMillis(10);
	/**
	 * Delay of 5000 ms between the counter reaching zero and the protocol stopping. If an activity
	 * returns to the foreground within this window, the stop is cancelled.
	 */
	private static final long TIME_BG_STOP_PROTOCOL = TimeUnit.SECONDS.toMillis(5);

	/**
	 * Unlike the constants above, these switches are not final, so they can be changed at runtime.
	 */
	public static boolean ENABLE_LOGS_PROTOCOL                 = false;
	public static boolean ENABLE_LOGS_PROTOCOL_DETAILED        = false;
	public static boolean ENABLE_LOGS_PROTOCOL_CMD             = false;
	public static boolean ENABLE_LOGS_CLIENT_FSM               = false;
	public static boolean ENABLE_LOGS_AVTERMINALS_CONFIG       = false;
	public static boolean ENABLE_LOGS_CONDITION_EVALUATOR      = false;
	public static boolean ENABLE_LOGS_ACTIONS                  = false;
	public static boolean ENABLE_LOGS_GESTURE_RECOGNIZER       = false;
	public static boolean ENABLE_LOGS_AV_POLLING_MANAGER       = false;
	public static boolean ENABLE_LOGS_LAYOUT                   = false;
	public static boolean ENABLE_LOGS_LAYOUT_FRESCO            = false;
	public static boolean ENABLE_LOGS_WIDGET                   = false;
	public static boolean ENABLE_LOGS_WATCH                    = false;
	public static boolean ENABLE_LOGS_SCENARIO_CONTEXT         = false;
	public static boolean ENABLE_LOGS_DATA                     = false;
	public static boolean ENABLE_LOGS_NOTIFICATION_MANAGER     = false;
	public static boolean ENABLE_LOGS_SCENE_MANAGER            = false;
	public static boolean ENABLE_LOGS_AV_MANAGER               = false;
	public static boolean ENABLE_LOGS_STEWARD_MANAGER          = false;
	public static boolean ENABLE_LOGS_RINGBELL_MANAGER         = false;
	public static boolean ENABLE_LOGS_LOCALE_MANAGER           = false;
	public static boolean ENABLE_LOGS_CAMERA                   = false;
	public static boolean ENABLE_LOGS_GRAFANA                  = false;
	public static boolean ENABLE_LOGS_PASSY_MANAGER            = false;

	/**
	 * Because this is true, configureLogs always builds the rolling file appender, whatever its
	 * sendViaMail argument.
	 */
	public static final boolean ENABLE_LOGS_ROLLING_FILE       = true;

	/**
	 * Directory holding the log files, set by configureLogs. While it is null, sendLogsViaMail
	 * sends the mail without an attachment.
	 */
	private String                             mAbsoluteLogPath;
	/**
	 * Static logger named with the simple class name. The ERROR helpers above write to it.
	 */
	private static Logger Log                         = LoggerFactory.getLogger(ArcaApp.class.getSimpleName());

	/**
	 * The handlers and threads are created in onCreate and are null before it runs, so the post
	 * and remove methods need onCreate to have completed.
	 */
	private Handler mMainUIHandler = null;
	private Handler mNormalPriorityHandler = null;
	private HandlerThread mNormalPriorityHandlerThread = null;
	private HandlerThread mLowPriorityHandlerThread = null;
	private Handler       mLowPriorityHandler = null;

	private Handler       mGrafanaHandler = null;
	private HandlerThread mGrafanaHandlerThread = null;

	private AVPollingManager avPollingManager = null;
	private ConditionsEvaluator condEvaluator = null;
	private ScenarioContext scenarioContext = null;
	private PanelsManager panelsManager = null;
	private GrafanaImageCache mGrafanaImageCache = null;
	private BrowseAVManager mBrowseAVManager = null;
	private AlarmNotificationManager mNotificationManager = null;
	private AlarmSystemsManager mAlarmSystemsManager = null;
	private ScenesManager    mSceneManager = null;
	private I18NManager mI18NManager = null;
	private RingBellManager mRingBellClientManager = null;
	private RingBellManager mRingBellServerManager = null;
	private CfgManager mCfgManager = null;
	private SoundManager mSoundManager = null;
	private ScheduleJobManager mScheduleJobManager = null;
	private HttpAuthenticatorManager mHttpAuthenticatorManager = null;
	private PassyManager mPassyManager = null;

	private DomoWatchContext mDomoWatchContext;
	private TMSWatchContext mTMSWatchContext;
	private SEMWatchContext mSEMWatchContext;
	private AISWatchContext mAISWatchContext;
	private AMWatchContext mAMWatchContext;
	private StewardManager mStewardMgr;


	private boolean isLandscape;
	/**
	 * Set in onCreate and never cleared. It stays null until the platform has created the
	 * Application.
	 */
	private static ArcaApp instance;
	/**
	 * Process-wide flag, changed only through setIsUsingPlex.
	 */
	private static boolean isUsingPlex = false;

	/**
	 * Drops every pending runnable and message on the main looper that was tagged with this token
	 * by postMainThread. With a null token, Android removes everything queued on this handler.
	 */
	public void removeMainCallback(Object token) {
		mMainUIHandler.removeCallbacksAndMessages(token);
	}

	/**
	 * Same as removeMainCallback, for tasks tagged by postNormalThread and
	 * postNormalThreadDelayed.
	 */
	public void removeNormalCallback(Object token) {
		mNormalPriorityHandler.removeCallbacksAndMessages(token);
	}

	/**
	 * Static access to the single Application object. It returns null if called before onCreate
	 * has stored it.
	 */
	public static ArcaApp get() {return instance;}

	public static int forwardPort(String sAddress,int iPort) {
		switch (sAddress) {
			case "192.168.33.132": return 56901;
			case "192.168.33.133": return 56902;
			case "192.168.33.134": return 56903;
			default:				return iPort;
		}
	}

	/**
	 * replaceAll treats its first argument as a regular expression, so each '.' matches any
	 * character. Every match of the prefix is replaced by forceIpAddress(), and the characters
	 * after a match are kept.
	 */
	public static String forwardGrafanaUrl(String urlImg) {
		return urlImg.replaceAll("192.168.33.13",forceIpAddress());
	}

	//-----------------------------------------------------------------
	//							onCreate
	//-----------------------------------------------------------------
	@Override
	public void onCreate() {
		// Runs first so the base Application is set up before anything below uses resources or the
		// context.
		super.onCreate();

		// Initialize orientation
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Initial value. onConfigurationChanged keeps it current afterwards.
			isLandscape = true;
		} else {
			// Portrait and undefined orientations both count as not landscape.
			isLandscape = false;
		}

		// Save instance
		instance = this;

		// Package name
		String strAppPkg      = getApplicationContext().getPackageName();

		// Fabric
		Fabric.with(this, new Crashlytics(), new Crashlytics());

		// Fonts
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
										  .setDefaultFontPath("fonts/Roboto_Condensed-Regular.ttf")
										  .setFontAttrId(R.attr.fontPath)
										  .build());

		// - Initialize the cache for fresco (200 MB)
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
															 .setBaseDirectoryName("images_cache")
															 .setMaxCacheSize(209715200L)
															 .build();

		// setup the main config
		ImagePipelineConfig config = ImagePipelineConfig
										.newBuilder(this)
										.setMainDiskCacheConfig(diskCacheConfig)
										.build();

		// Fresco must be initialized before any Drawee view is inflated. The disk cache limit is
		// given in bytes: 209715200 = 200 × 1024 × 1024.
		Fresco.initialize(this, config);

		// The managers are only constructed here. Most of them start working only when init() is
		// called later. panelsManager is not passed to init() but is passed to cleanUp().
		mGrafanaImageCache = new GrafanaImageCache();
		avPollingManager = new AVPollingManager();
		// The ConditionsEvaluator interface is backed by the simple implementation, built with the
		// application context.
		condEvaluator    = new ConditionsEvaluatorSimple(getApplicationContext());

		scenarioContext  = new ScenarioContext();
		panelsManager    = new PanelsManager(strAppPkg);
		mDomoWatchContext = new DomoWatchContext();
		mSEMWatchContext = new SEMWatchContext();
		mTMSWatchContext = new TMSWatchContext();
		mAISWatchContext = new AISWatchContext();
		mAMWatchContext = new AMWatchContext();
		mBrowseAVManager = new BrowseAVManager();
		mNotificationManager = new AlarmNotificationManager(getApplicationContext());
		mAlarmSystemsManager = new AlarmSystemsManager();
		mSceneManager = new ScenesManager();
		mI18NManager = new I18NManager();
		mStewardMgr = new StewardManager();
		// Client and server share the RingBellManager type and are kept apart only by their fields
		// and getters.
		mRingBellClientManager = new RingBellClientManager(getApplicationContext());
		mRingBellServerManager = new RingBellServerManager(getApplicationContext());
		mSoundManager = new SoundManager(getApplicationContext());
		mScheduleJobManager = new ScheduleJobManager(getApplicationContext());
		mCfgManager = new CfgManager();
		mHttpAuthenticatorManager = new HttpAuthenticatorManager();
		mPassyManager = new PassyManager();

		// Tasks posted here run on the UI thread.
		mMainUIHandler              = new Handler(Looper.getMainLooper());
		// A HandlerThread must be started before getLooper(). Before start, getLooper() returns
		// null and the Handler constructor would fail.
		mNormalPriorityHandlerThread = new HandlerThread("NormalPriorityHandlerThread");
		mNormalPriorityHandlerThread.setPriority(Thread.NORM_PRIORITY);
		mNormalPriorityHandlerThread.start();
		mNormalPriorityHandler       = new Handler(mNormalPriorityHandlerThread.getLooper());

		// Minimum-priority worker with its own queue, exposed through getLowPriorityHandler.
		mLowPriorityHandlerThread = new HandlerThread("LowPriorityHandlerThread");
		mLowPriorityHandlerThread.setPriority(Thread.MIN_PRIORITY);
		mLowPriorityHandlerThread.start();
		mLowPriorityHandler = new Handler(mLowPriorityHandlerThread.getLooper());

		// Dedicated minimum-priority queue for Grafana work, so those tasks run one at a time in
		// posting order and never wait behind the other queues.
		mGrafanaHandlerThread = new HandlerThread("GrafanaHandlerThread");
		mGrafanaHandlerThread.setPriority(Thread.MIN_PRIORITY);
		mGrafanaHandlerThread.start();
		mGrafanaHandler = new Handler(mGrafanaHandlerThread.getLooper());

		// configureLogs on the next line sets the log directory again.
		mAbsoluteLogPath = null;


		// Even with false, the file appender is built, because ENABLE_LOGS_ROLLING_FILE is true.
		configureLogs(false);
	}

	//-----------------------------------------------------------------
	//						attachBaseContext
	//-----------------------------------------------------------------
	@Override
	protected void attachBaseContext(Context base) {
		// Preferences are initialized with the raw base context before LocaleManager.setLocale
		// receives that same context.
		PreferenceUtil.init(base);

		// The Application's base context is the locale-wrapped one, so resources resolved through
		// the app follow the selected language.
		super.attachBaseContext(LocaleManager.setLocale(base));
		// Called after super.attachBaseContext because MultiDex needs the attached context to load
		// the secondary dex files.
		MultiDex.install(this);
	}

	//-----------------------------------------------------------------
	//						setters/getters
	//-----------------------------------------------------------------
	public AVPollingManager getAVPollingMgr() {
		return avPollingManager;
	}

	public ConditionsEvaluator getCondEvaluator() {
		return condEvaluator;
	}

	public ScenarioContext getScenarioContext() {
		return scenarioContext;
	}

	public PanelsManager getPanelsManager() {return panelsManager;}
	public Handler getNormalPriorityHandler() {return mNormalPriorityHandler;}
	public Handler getLowPriorityHandler() {
		return mLowPriorityHandler;
	}

	public void postMainThread(Object token,Runnable task) {
		// Posting at the current uptime runs the task as soon as the queue allows, while tagging
		// it with the token so removeMainCallback can cancel it.
		mMainUIHandler.postAtTime(task, token, SystemClock.uptimeMillis());
	}

	public void postNormalThread(Object token,Runnable task) {
		// Tagged with the token like postMainThread, so removeNormalCallback can cancel it.
		mNormalPriorityHandler.postAtTime(task, token, SystemClock.uptimeMillis());
	}

	public void postNormalThreadDelayed(Object token,Runnable task,long delayMs) {
		// The delay is added to uptimeMillis, which pauses during deep sleep. For example, a delay
		// of 5000 posted at uptime 1000 runs at uptime 6000, later in wall time if the device
		// sleeps in between.
		mNormalPriorityHandler.postAtTime(task, token, SystemClock.uptimeMillis() + delayMs);
	}

	public void postGrafanaThread(Object token,Runnable task) {
		// Runs the task on the Grafana thread after any tasks already queued there.
		mGrafanaHandler.post(task);
	}

	public void postGrafanaThreadDelayed(Object token,Runnable task,long delayMs) {
		// Runs the task on the Grafana thread after delayMs milliseconds.
		mGrafanaHandler.postDelayed(task, delayMs);
	}

	public GrafanaImageCache getGrafanaImageCache() {
		return mGrafanaImageCache;
	}

	public Handler getMainUIHandler() {return mMainUIHandler;}

	public DomoWatchContext getDomoWatchContext() {return mDomoWatchContext;}

	public TMSWatchContext  getTMSWatchContext() {return mTMSWatchContext;}

	public SEMWatchContext getSEMWatchContext() {return mSEMWatchContext;}

	public AISWatchContext getAISWatchContext() {return mAISWatchContext;}

	public AMWatchContext getAMWatchContext() {return mAMWatchContext;}

	public AlarmNotificationManager getNotificationManager() {
		return mNotificationManager;
	}

	public AlarmSystemsManager getAlarmSystemsManager() {
		return mAlarmSystemsManager;
	}

	public ScenesManager getSceneManager() {
		return mSceneManager;
	}

	public BrowseAVManager getBrowseAVManager() { return mBrowseAVManager; }

	public I18NManager getI18NManager() {return mI18NManager;}

	public RingBellManager getRingBellClientManager() {return mRingBellClientManager;}

	public RingBellManager getRingBellServerManager() {return mRingBellServerManager;}

	public StewardManager getStewardMgr() {
		return mStewardMgr;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public ScheduleJobManager getScheduleJobManager() {
		return mScheduleJobManager;
	}

	public PassyManager getPassyManager() {return mPassyManager;}

	public HttpAuthenticatorManager getHttpAuthenticatorManager() {
		return mHttpAuthenticatorManager;
	}

	public boolean isLandscape() {
	    // Reflects the last orientation seen by onCreate or onConfigurationChanged.
	    return isLandscape;
    }

    public CfgManager getCfgManager() {
		return mCfgManager;
	}

	//-----------------------------------------------------------------
	//							init
	//-----------------------------------------------------------------
	public void init() {
		// Must run after onCreate, because it calls init on the objects built there, in this fixed
		// order. The two ERROR lines only mark the start and end in the log.
		ERROR("Start init()");
		avPollingManager.init();
		condEvaluator.init();
		scenarioContext.init();

		mBrowseAVManager.init();
		mNotificationManager.init();
		mAlarmSystemsManager.init();
		mSceneManager.init();
		mI18NManager.init();
		mStewardMgr.init();
		mRingBellClientManager.init();
		mRingBellServerManager.init();
		mSoundManager.init();
		mScheduleJobManager.init();
		mCfgManager.init();
		mHttpAuthenticatorManager.init();
		mPassyManager.init();

		ERROR("End init()");
	}

	//-----------------------------------------------------------------
	//							cleanUp
	//-----------------------------------------------------------------
	public void cleanUp() {
		ERROR("Start cleanup()");
		// Calls deinit on the managers and then clears the Grafana image cache. The handler
		// threads keep running, so tasks can still be posted afterwards.
		avPollingManager.deinit();
		condEvaluator.deinit();
		scenarioContext.deinit();
		panelsManager.deinit();

		mBrowseAVManager.deinit();
		mNotificationManager.deinit();
		mAlarmSystemsManager.deinit();
		mSceneManager.deinit();
		mI18NManager.deinit();
		mStewardMgr.deinit();
		mRingBellClientManager.deinit();
		mRingBellServerManager.deinit();
		mSoundManager.deinit();
		mCfgManager.deinit();
		mHttpAuthenticatorManager.deinit();
		mPassyManager.deinit();
		mGrafanaImageCache.clean();

		ERROR("End cleanup()");
	}


	/**
	 * Posted by onActivityBG on the normal-priority thread. It takes the same monitor as the
	 * synchronized onActivityFG and onActivityBG, and checks the counter again because an activity
	 * may have come to the foreground after it was posted.
	 */
	private Runnable mStopProtocolRunnable = new Runnable() {
		public void run() {
			synchronized(ArcaApp.this) {
				if(backgroundCounter != 0) {
					return;
				}
				ERROR("------------------------ BG MODE ------------------------");
				// Set before stopping, so the next onActivityFG sees true and restarts both
				// services.
				isBackground = true;
				avPollingManager.stop();
				// Polling is stopped first, then the protocol. onActivityFG starts them in the
				// opposite order.
				ProtocolService.stopProtocol();
			}
		}
	};


	//-----------------------------------------------------------------
	//						 enable fileLog
	//-----------------------------------------------------------------
	public void configureLogs(boolean sendViaMail) {
		// Builds the logback setup from scratch each time it is called, so it can be called again
		// at runtime.
		RollingFileAppender<ILoggingEvent> rollingFileAppender = null;

		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Reset removes the appenders and levels from any earlier call. Without it, each call
		// would add another copy of each appender to ROOT, and every line would be written several
		// times.
		lc.reset();

		// Prints logback's own status messages, such as appender errors, to the console.
		OnConsoleStatusListener.addNewInstanceToContext(lc);
		String strAppPkg = getApplicationContext().getPackageName();

		// Per-package directory under the app cache dir. mkdir creates only one level, which is
		// enough because getCacheDir already exists, and its result is not checked.
		File fLogDir = new File(getCacheDir(), strAppPkg);
		if(!fLogDir.exists()) {
			fLogDir.mkdir();
		}

		// Stored even when no file appender is built, so sendLogsViaMail always knows where to
		// look.
		mAbsoluteLogPath = fLogDir.getAbsolutePath();

		if(ENABLE_LOGS_ROLLING_FILE || sendViaMail) {
			rollingFileAppender = new RollingFileAppender<>();
			rollingFileAppender.setAppend(true);
			rollingFileAppender.setContext(lc);
			// Lazy mode opens the file only when the first event arrives, not when the appender
			// starts.
			rollingFileAppender.setLazy(true);

			String strLog = fLogDir.getAbsolutePath() + "/" + strAppPkg + ".log";
			rollingFileAppender.setFile(strLog);

			SizeBasedTriggeringPolicy<ILoggingEvent> sizeBasedTriggeringPolicy = new SizeBasedTriggeringPolicy<>();
			// Once the active log passes 1 MB, the next event triggers a roll.
			sizeBasedTriggeringPolicy.setMaxFileSize("1Mb");
			sizeBasedTriggeringPolicy.setContext(lc);
			sizeBasedTriggeringPolicy.start();

			// Fixed window 1..6 keeps the active .log file plus up to six archives, -1 to -6. On
			// each roll, -6 is deleted, the others shift up by one, and the active file becomes
			// -1.
			FixedWindowRollingPolicy fixedWindowRollingPolicy = new FixedWindowRollingPolicy();
			fixedWindowRollingPolicy.setContext(lc);
			fixedWindowRollingPolicy.setParent(rollingFileAppender);

			// set file name pattern
			fixedWindowRollingPolicy.setFileNamePattern(fLogDir.getAbsolutePath() + "/" + strAppPkg + "-%i.log");
			fixedWindowRollingPolicy.setMinIndex(1);
			fixedWindowRollingPolicy.setMaxIndex(6);
			// The policies get their context and are started before the appender starts, because
			// the appender uses them during its own start.
			fixedWindowRollingPolicy.start();

			rollingFileAppender.setTriggeringPolicy(sizeBasedTriggeringPolicy);

			rollingFileAppender.setRollingPolicy(fixedWindowRollingPolicy);

			PatternLayoutEncoder patternLayoutEncoder = new PatternLayoutEncoder();

			// Each file line holds a millisecond timestamp, the logger name shortened to at most
			// 35 characters, and the message.
			patternLayoutEncoder.setPattern("%d{dd/MM/yyyy HH:mm:ss.SSS} %logger{35} - %msg%n");
			patternLayoutEncoder.setContext(lc);
			patternLayoutEncoder.start();

			rollingFileAppender.setEncoder(patternLayoutEncoder);
			// Without start() the appender would drop every event.
			rollingFileAppender.start();
		}

		PatternLayoutEncoder logcatTagPattern = new PatternLayoutEncoder();
		logcatTagPattern.setContext(lc);
		// Logcat lines carry the package name and thread name, because logcat adds its own
		// timestamp.
		logcatTagPattern.setPattern(strAppPkg+" [%thread] %msg%n");
		logcatTagPattern.start();

		LogcatAppender logcatAppender = new LogcatAppender();
		logcatAppender.setContext(lc);
		logcatAppender.setEncoder(logcatTagPattern);
		logcatAppender.start();

		ch.qos.logback.classic.Logger loggerROOT = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
		// TRACE lets events of every level reach both appenders.
		loggerROOT.setLevel(Level.TRACE);

		if(rollingFileAppender != null) {
			loggerROOT.addAppender(rollingFileAppender);
		}

		loggerROOT.addAppender(logcatAppender);
	}

	/**
	 * Number of activities currently in the foreground, raised by onActivityFG and lowered by
	 * onActivityBG. It is read and written only while holding this object's monitor.
	 */
	private int backgroundCounter = 0;
	/**
	 * Volatile because isBackground() reads it without the lock. It starts true, so the first
	 * onActivityFG starts the protocol.
	 */
	private volatile boolean isBackground = true;

	//-----------------------------------------------------------------
	//							onActivityFG
	//-----------------------------------------------------------------
	public synchronized void onActivityFG() {
		ERROR("------------------------ Start onActivityFG() ------------------------");

		// Counts this activity before deciding anything, so a pending stop task that runs
		// afterwards sees a nonzero count and returns.
		backgroundCounter++;

		// Only a change from background to foreground starts the services. When one activity
		// follows another, the counter stays above zero and nothing restarts.
		if(isBackground) {
			ProtocolService.startProtocol();
			avPollingManager.start();
		}

		// Clearing the flag and removing the pending stop task together keep the protocol running
		// when the app returns within the 5 second window.
		isBackground = false;
		get().getNormalPriorityHandler().removeCallbacks(mStopProtocolRunnable);
		ERROR("End onActivityFG()");
	}

	//-----------------------------------------------------------------
	//							onActivityBG
	//-----------------------------------------------------------------
	public synchronized void onActivityBG() {
		// Example: activity A goes to the background (1 → 0) and a stop is scheduled. B comes to
		// the foreground 2 s later (0 → 1), which cancels the stop, so the protocol never stops.
		backgroundCounter--;

		// The stop is scheduled only when the last foreground activity leaves.
		if(backgroundCounter == 0) {
			get().getNormalPriorityHandler().postDelayed(mStopProtocolRunnable,TIME_BG_STOP_PROTOCOL);
		}
	}

	//-----------------------------------------------------------------
	//						forceIpAddress
	//-----------------------------------------------------------------
	public static String forceImageUrl() {
		// Returns a fixed URL string unchanged.
		return "http://172.16.0.2:10080";
	}

	public static String forceIpAddress() {
		// Fixed address that forwardGrafanaUrl puts into URLs.
		return "172.16.0.2";
	}

	public static boolean  isUsingPlexClient(){ return isUsingPlex; }

	//-----------------------------------------------------------------
	//							onConfigurationChanged
	//-----------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The locale is applied again, because a configuration change can reset the Application's
		// resources to the system locale.
		super.onConfigurationChanged(newConfig);
		LocaleManager.setLocale(this);

		// Any orientation other than landscape, including undefined, counts as portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.isLandscape = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.isLandscape = true;
		} else {
			this.isLandscape = false;
		}
	}

	//-----------------------------------------------------------------
	//							startExternalApp
	//-----------------------------------------------------------------
	public void startExternalApp(String strAppPkg) {
		// getLaunchIntentForPackage returns null when the package is not installed. In that case
		// addCategory throws, and the catch opens the store listing instead.
		try {
			Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent = getPackageManager().getLaunchIntentForPackage(strAppPkg);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
		} catch(Throwable e) {
			try {
				// The market: scheme is tried first. If no app handles it,
				// ActivityNotFoundException falls through to the web store page.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + strAppPkg));
				// Starting an activity from the Application context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch(ActivityNotFoundException e2) {
				// Last fallback. An exception thrown here is not caught and reaches the caller.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + strAppPkg));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Makes sendLogsViaMail return early while a send is already in progress.
	 */
	private boolean isSendingLogs = false;

	//-----------------------------------------------------------------
	//							sendLogsViaMail
	//-----------------------------------------------------------------
	public void sendLogsViaMail(Context context) {
		if(isSendingLogs) {
			return;
		}

		isSendingLogs = true;
		String strAppPkg = getApplicationContext().getPackageName();
		StringBuilder header = new StringBuilder();
		PackageManager packageManager = this.getPackageManager();

		try {
			// If the package lookup fails, the header keeps whatever was appended before the
			// failure and the mail is still prepared.
			final PackageInfo pInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			header.append("Serial number: ").append(UUIDHelper.getUUID(this)).append("\n");
			header.append("\n");
			header.append("Package name:").append(pInfo.packageName).append("\n");
			header.append("  version name:").append(pInfo.versionName).append("\n");
			header.append("  version code:").append(pInfo.versionCode).append("\n");
			header.append("\n");
			header.append("Phone info:").append("\n");
			header.append("  model:").append(Build.MODEL).append("\n");
			header.append("  device:").append(Build.DEVICE).append("\n");
			header.append("  product:").append(Build.PRODUCT).append("\n");
			// Build.VERSION.SDK is the string form of the API level.
			header.append("  version sdk:").append(Build.VERSION.SDK).append("\n");

		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			File f;
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The zip MIME type lets the chooser offer apps that accept zip attachments.
			emailIntent.setType("application/zip");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name) + " logs");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, header.toString());

			// The attachment is added only after configureLogs has set the log directory.
			// Otherwise the mail carries only the header text.
			if(mAbsoluteLogPath != null) {
				List<File> listOfLogFiles = new ArrayList<>();
				File directory = new File(mAbsoluteLogPath);

				File[] files = directory.listFiles();
				List<File> zipableFiles = new ArrayList<>();

				for(int i = 0; i < files.length; i++) {
					File fileCandidate = files[i];
					// Earlier zips are deleted so the new archive does not include an old one. All
					// other files, the active log and the rolled archives, are zipped.
					if(fileCandidate.getName().contains(strAppPkg+".zip")) {
						fileCandidate.delete();
					} else {
						zipableFiles.add(files[i]);
					}
				}

				// Zipping runs synchronously on the calling thread before the chooser opens.
				zipFiles(zipableFiles, mAbsoluteLogPath + "/" + strAppPkg + ".zip");
				f = new File(mAbsoluteLogPath + "/" + strAppPkg + ".zip");

				// The authority must match a FileProvider declared for this package, and the zip
				// path must lie under a directory that provider exposes. Otherwise getUriForFile
				// throws and the catch below logs it.
				Uri uriLog = FileProvider.getUriForFile(this,
														strAppPkg + ".fileprovider",
														f);

				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriLog);
				// Gives the receiving app temporary read access to the content URI, since it
				// cannot read the cache directory directly.
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			// Launched through the caller's context, so a chooser always appears even when only
			// one app handles ACTION_SEND.
			context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch(Throwable e) {
			ERROR("Exception while trying to send report",e);
		}

		// Cleared after both the success and the logged-failure paths, so later calls can send
		// again.
		isSendingLogs = false;
	}

	//-----------------------------------------------------------------
	//							zipFiles
	//-----------------------------------------------------------------
	static final int BUFFER = 2048;

	/**
	 * Writes every file as one flat entry, named by file name only, into zipFileName. Any failure
	 * is printed and swallowed, so the caller gets no signal and may find a partial or empty
	 * archive.
	 */
	public void zipFiles(List<File> _files, String zipFileName) {
		try {
			BufferedInputStream origin;
			// FileOutputStream truncates an existing file of the same name, so each call starts a
			// fresh archive.
			FileOutputStream dest = new FileOutputStream(zipFileName);

			ZipOutputStream out = new ZipOutputStream(
										 new BufferedOutputStream(dest));
			try {
				byte data[] = new byte[BUFFER];

				for(File f : _files) {
					FileInputStream fi = new FileInputStream(f);
					origin = new BufferedInputStream(fi, BUFFER);

					try {
						// Only the bare name is stored, so files with the same name in different
						// directories would collide.
						ZipEntry entry = new ZipEntry(f.getName());
						out.putNextEntry(entry);
						int count;

						// Copies in 2048-byte chunks. A 5000-byte file is read as 2048, 2048 and
						// 904 bytes, then read returns -1.
						while((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
					} finally {
						// Closes each input even when writing its entry throws.
						origin.close();
					}
				}
			} finally {
				// Closing the ZipOutputStream writes the central directory and also closes the
				// wrapped file stream. Without it the archive would be unreadable.
				out.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lock-free read of the volatile flag set by onActivityFG and the stop task.
	 */
	public boolean isBackground(){return this.isBackground;}
	/**
	 * Static setter for the process-wide flag read by isUsingPlexClient.
	 */
	public static void setIsUsingPlex(boolean isUsingPlex) { ArcaApp.isUsingPlex = isUsingPlex;}
}

/*
 * Runs as the recurring job that refreshes notification data while the app is in the background.
 * create builds the job description that ScheduleJobManager schedules. onStartJob opens a
 * ProtocolEngine connection, builds one handler per stored notification group, adds the ring-bell
 * server when it is enabled, and asks each handler to fetch its latest data. Completion callbacks
 * and a five-second timeout both lead to finish, which releases the handlers and engine and has
 * the app's ScheduleJobManager cancel and reschedule the job.
 */
package it.obderix.sealux.helpers.schedulejob.jobs;

import android.os.Build;
import android.os.Bundle;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.notificationmanager.groups.AlarmManagerNotificationGroupHandler;
import it.obderix.sealux.helpers.notificationmanager.groups.NotificationdGroupHandler;
import it.obderix.sealux.helpers.ringbellmanager.RingBellServerManager;
import it.obderix.sealux.protocol.ProtocolEngine;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchNotificationDataJob  extends JobService {

	public static final String TAG = "FetchNotificationDataJob";
	private static Logger   Log          = LoggerFactory.getLogger(FetchNotificationDataJob.class.getSimpleName());

	private FirebaseJobDispatcher mDispatcher;
	private List<NotificationDataJobInterface> mHandlers = new ArrayList<>();
	private ProtocolEngine mEngine = null;
	/**
	 * Pending fallback that ends the run if the handlers do not all report back in time; kept so
	 * that finish can cancel it.
	 */
	private Runnable mShutdownTimeout = null;

	private int counter = 0;

	private static void DEBUG(String s) {
		Log.debug(s);
	}

	private static void ERROR(String s) {
		Log.error(s);
	}

	private static void ERROR(String s, Throwable t) {
		Log.error(s, t);
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		ERROR("--------------------- onStartJob START---------------------");

		if (ArcaApp.get().isBackground()) {
			{
				ERROR("  is in bg");
				mEngine = new ProtocolEngine();
				mEngine.onCreate();
				mEngine.connect(PreferenceUtil.getServerAddress(), PreferenceUtil.getServerPort());
				// finish sets mHandlers to null, so a service instance reused for a later run
				// needs a fresh list here.
				if (mHandlers == null)
					mHandlers = new ArrayList<>();

				for (String notificationGroupName : PreferenceUtil.getNotificationGroups()) {
					// Empty names are skipped. Names are compared in lower case, so "SEM" and
					// "sem" both get a NotificationdGroupHandler, while any other name gets an
					// alarm handler built with the status strings from resources.
					if (notificationGroupName.compareTo("") != 0) {
						//AIS- TMS - SEM handler are different compared to other groups
						if (notificationGroupName.toLowerCase().equals("sem") ||
								notificationGroupName.toLowerCase().equals("tms") ||
								notificationGroupName.toLowerCase().equals("ais"))
							mHandlers.add(new NotificationdGroupHandler(notificationGroupName));

						else {
							String[] alarmStatuses = getBaseContext().getResources().getStringArray(R.array.notification_status);
							mHandlers.add(new AlarmManagerNotificationGroupHandler(notificationGroupName, alarmStatuses));
						}
					}
				}

				if (ArcaApp.get().getPanelsManager().isRingbellServerEnabled())
					mHandlers.add(new RingBellServerManager(getBaseContext()));

				// Each handler calls back once when it is done. With three handlers, the third
				// callback makes counter 3, equal to the size, and ends the job. With no handlers,
				// no callback arrives and only the timeout ends the run. The null check ignores
				// callbacks that arrive after finish has dropped the list.
				counter = 0;
				for (NotificationDataJobInterface ndji : mHandlers) {
					ndji.updateLastAsync(mEngine, new Runnable() {
						@Override
						public void run() {
							counter++;
							if (mHandlers != null && counter == mHandlers.size()) {
								finish();
								jobFinished(params, false);
								ERROR("--------------------- onStartJob END ---------------------");
							}
						}
					});
				}

				//in caso non finisca mai il job,quindi si blocchi per tanti motivi(inizializzazione sem, richieste http..),
				//lo si chiude comunque dopo un timeout.
				if (mShutdownTimeout != null) {
					// Drops a timeout left over from an earlier run before posting a new one.
					ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mShutdownTimeout);
					mShutdownTimeout = null;
				}
				mShutdownTimeout = new Runnable() {
					@Override
					public void run() {
						finish();
						jobFinished(params, false);
						counter = 0;
						ERROR("--------------------- onStartJob END(shutdown timeout)---------------------");
					}
				};
				// Five seconds after start the job is ended, however many handlers have completed.
				ArcaApp.get().getNormalPriorityHandler().postDelayed(mShutdownTimeout, TimeUnit.SECONDS.toMillis(5));
			}
		}
		else {
			finish();
			jobFinished(params, false);
			ERROR("--------------------- onStartJob END (fg mode)---------------------");
		}
		// Returning true tells the dispatcher that work may still be running, so every path calls
		// jobFinished itself; in the background case it does so from a callback or from the
		// timeout.
		return true;
	}


	@Override
	public boolean onStopJob(JobParameters parameters) {
		ERROR("--------------------- onStopJob ---------------------");
		finish();
		// Returning true asks the dispatcher to retry the job under its retry strategy.
		return true;
	}

	public void finish() {
		ERROR("--------------------- START finish() ---------------------");
		if (mHandlers != null) {
			for (NotificationDataJobInterface ndji : mHandlers) {
				ndji.deinit();
			}
			mHandlers.clear();
			mHandlers = null;
		}
		if (mEngine != null) {
			mEngine.onDestroy();
		}
		if (mShutdownTimeout != null) {
			ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mShutdownTimeout);
			mShutdownTimeout = null;
		}
		mEngine = null;
		mDispatcher = null;
		// Cancelling and scheduling again puts the recurring job back with current settings. When
		// the manager is not running, startAll only logs an error and the job stays cancelled.
		ArcaApp.get().getScheduleJobManager().stopAll();
		ArcaApp.get().getScheduleJobManager().startAll();
		ERROR("--------------------- END finish() ---------------------");
	}


	public static Job create(FirebaseJobDispatcher dispatcher) {
		//Construct Jobbundle
		Bundle myExtrasBundle = new Bundle();
		myExtrasBundle.putString("some_key", "some_value");

		ERROR("------------------FetchNotificationDataJob create job------------------");

		JobTrigger.ExecutionWindowTrigger executionWindowTrigger;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O the window is 480 to 600 seconds after scheduling; older versions use
			// a fixed 60-second window.
			executionWindowTrigger =Trigger.executionWindow((int)TimeUnit.MINUTES.toSeconds(8),(int)TimeUnit.MINUTES.toSeconds(10));
		}
		else
			executionWindowTrigger =Trigger.executionWindow((int)TimeUnit.MINUTES.toSeconds(1),(int)TimeUnit.MINUTES.toSeconds(1));

		// Replaces any job with the same tag, survives reboots, repeats, and needs some network
		// connection.
		return dispatcher.newJobBuilder()
				.setService(FetchNotificationDataJob.class) // the JobService that will be called
				.setTag(TAG) // uniquely identifies the job
				.setRecurring(true)
				.setLifetime(Lifetime.FOREVER)
				.setTrigger(executionWindowTrigger)
				.setReplaceCurrent(true)
				.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
				.setConstraints(Constraint.ON_ANY_NETWORK)
				.setExtras(myExtrasBundle)
				.build();
	}
}

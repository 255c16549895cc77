/*
 * Schedules and cancels the recurring background fetch job through a Firebase JobDispatcher backed
 * by Google Play. init marks the manager running, cancels whatever is scheduled, then asks the
 * app's manager to start again. startAll schedules the fetch job only when alarm notifications or
 * the ring-bell server are enabled. Once deinit clears the running flag, later startAll calls do
 * nothing, including those made when a job finishes.
 */
package it.obderix.sealux.helpers.schedulejob;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.schedulejob.jobs.FetchNotificationDataJob;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedule job in order to start keepAlive in background(FetchNotificationDataJob)
 */
public class ScheduleJobManager implements ArcaManager {

	private static Logger         Log          = LoggerFactory.getLogger(ScheduleJobManager.class.getSimpleName());

	private static void DEBUG(String s) {
		Log.debug(s);
	}

	private static void ERROR(String s) {
		Log.error(s);
	}

	private static void ERROR(String s, Throwable t) {
		Log.error(s, t);
	}

	/**
	 * Gate checked by startAll; init sets it and deinit clears it.
	 */
	private boolean scheduleManagerIsRunning = false;
	private ArrayList<Job> mJobs;
	private FirebaseJobDispatcher mDispatcher;

	public ScheduleJobManager(Context context) {
		mJobs = new ArrayList<>();
		mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
	}

	@Override
	public void init() {
		scheduleManagerIsRunning = true;
		stopAll();
		ArcaApp.get().getScheduleJobManager().startAll();
	}

	public void startAll() {

		if (!scheduleManagerIsRunning) {
			ERROR("--------------------- CANNOT START ScheduleJobManager is not running ---------------------");
			return;
		}

		if (ArcaApp.get().getPanelsManager().isAlarmNotificationEnabled() ||
				ArcaApp.get().getPanelsManager().isRingbellServerEnabled()) {

			Job fetchNotificationDataJob = FetchNotificationDataJob.create(mDispatcher);
			// mJobs is not cleared here, so each startAll without a preceding stopAll would add
			// one more entry.
			mJobs.add(fetchNotificationDataJob);
		}

		ERROR("--------------------- startAll ---------------------");
		for (final Job job : mJobs) {
			mDispatcher.mustSchedule(job);
		}
	}

	public void stopAll() {
		ERROR("--------------------- stopAll ---------------------");
		// Cancels every job this dispatcher scheduled, then forgets the list so the next startAll
		// rebuilds it from current settings.
		mDispatcher.cancelAll();
		mJobs.clear();
	}

	@Override
	public void deinit() {
		scheduleManagerIsRunning = false;
		stopAll();
	}

}

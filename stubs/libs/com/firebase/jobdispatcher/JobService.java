/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

/** A service that JobScheduler starts; subclasses do the work in onStartJob. */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Tells the scheduler the job is done; a recurring job is scheduled again by its owner. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.platform, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}

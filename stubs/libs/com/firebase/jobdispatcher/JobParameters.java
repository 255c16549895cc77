/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

/** The running job, as handed to JobService.onStartJob. */
public class JobParameters {
    static final String TAG_KEY = "jobdispatcher.tag";
    static final String RECURRING_KEY = "jobdispatcher.recurring";

    final android.app.job.JobParameters platform;

    JobParameters(android.app.job.JobParameters platform) {
        this.platform = platform;
    }

    public String getTag() {
        return platform.getExtras().getString(TAG_KEY);
    }
}

/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/** Schedules each job on the platform JobScheduler, with the tag's hash as job id. */
public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public void schedule(Job job) {
        JobInfo.Builder b = new JobInfo.Builder(job.getTag().hashCode(), new ComponentName(context, job.getService()));
        if (job.getTrigger() != null) {
            b.setMinimumLatency(job.getTrigger().getWindowStart() * 1000L);
            b.setOverrideDeadline(job.getTrigger().getWindowEnd() * 1000L);
        }
        for (int c : job.getConstraints()) {
            if (c == Constraint.ON_ANY_NETWORK) b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        b.setPersisted(job.getLifetime() == Lifetime.FOREVER);
        PersistableBundle extras = new PersistableBundle();
        extras.putString(JobParameters.TAG_KEY, job.getTag());
        extras.putInt(JobParameters.RECURRING_KEY, job.isRecurring() ? 1 : 0);
        b.setExtras(extras);
        scheduler().schedule(b.build());
    }

    @Override
    public void cancelAll() {
        scheduler().cancelAll();
    }
}

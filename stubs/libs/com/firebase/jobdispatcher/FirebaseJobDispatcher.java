/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

/** Builds jobs and hands them to its driver. */
public class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; a job without service or tag cannot be scheduled and throws. */
    public void mustSchedule(Job job) {
        if (job.getService() == null || job.getTag() == null) {
            throw new IllegalArgumentException("a job needs a service and a tag");
        }
        driver.schedule(job);
    }

    public void cancelAll() {
        driver.cancelAll();
    }
}

/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** A job description: which service runs, when, and under which constraints. */
public class Job {
    private Class<? extends JobService> service;
    private String tag;
    private boolean recurring;
    private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
    private JobTrigger.ExecutionWindowTrigger trigger;
    private boolean replaceCurrent;
    private RetryStrategy retryStrategy;
    private int[] constraints = new int[0];
    private Bundle extras;

    public Class<? extends JobService> getService() { return service; }
    public String getTag() { return tag; }
    public boolean isRecurring() { return recurring; }
    public int getLifetime() { return lifetime; }
    public JobTrigger.ExecutionWindowTrigger getTrigger() { return trigger; }
    public int[] getConstraints() { return constraints; }

    public static class Builder {
        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) { job.service = service; return this; }
        public Builder setTag(String tag) { job.tag = tag; return this; }
        public Builder setRecurring(boolean recurring) { job.recurring = recurring; return this; }
        public Builder setLifetime(int lifetime) { job.lifetime = lifetime; return this; }
        public Builder setTrigger(JobTrigger.ExecutionWindowTrigger trigger) { job.trigger = trigger; return this; }
        public Builder setReplaceCurrent(boolean replaceCurrent) { job.replaceCurrent = replaceCurrent; return this; }
        public Builder setRetryStrategy(RetryStrategy retryStrategy) { job.retryStrategy = retryStrategy; return this; }
        public Builder setConstraints(int... constraints) { job.constraints = constraints; return this; }
        public Builder setExtras(Bundle extras) { job.extras = extras; return this; }

        /**
         * This stub does no validation and returns the builder's single Job, so setters called
         * afterwards still change that job. The library's build checks the job and throws when it
         * is invalid.
         */
        public Job build() {
            return job;
        }
    }
}

/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

/** When a job may run. */
public class JobTrigger {
    /** Runs between windowStart and windowEnd seconds after scheduling. */
    public static class ExecutionWindowTrigger extends JobTrigger {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() { return windowStart; }
        public int getWindowEnd() { return windowEnd; }
    }
}

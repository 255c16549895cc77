/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

/** Where jobs are scheduled. */
public interface Driver {
    void schedule(Job job);

    void cancelAll();
}

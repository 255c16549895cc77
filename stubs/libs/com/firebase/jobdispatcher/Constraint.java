/*
 * Stand-in for firebase-jobdispatcher, which no registry serves: only the members this app calls.
 * Jobs are scheduled for real on Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}

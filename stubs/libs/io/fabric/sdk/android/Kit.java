/*
 * Stand-in for Fabric, a crash-reporting service that is not rebuilt here: only the members this app calls.
 */
package io.fabric.sdk.android;

/** A Fabric component such as Crashlytics. */
public abstract class Kit {
}

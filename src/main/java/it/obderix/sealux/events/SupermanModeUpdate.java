/*
 * An empty signal class; receivers react to its type alone.
 */
package it.obderix.sealux.events;

public class SupermanModeUpdate {}

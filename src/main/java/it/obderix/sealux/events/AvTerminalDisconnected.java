/*
 * An empty signal class; its type alone carries the meaning.
 */
package it.obderix.sealux.events;

public class AvTerminalDisconnected {}

package it.obderix.sealux.events;

/**
 * Fired whenever network connectivity state changed.
 * It carries no network state info.
 */
public class NetworkStatusChanged {}

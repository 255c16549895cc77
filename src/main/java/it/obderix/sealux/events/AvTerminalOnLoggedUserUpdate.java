package it.obderix.sealux.events;

/**
 * Event received when av display logged user is updated.
 * It is just a signal, no data is sent.
 */
public class AvTerminalOnLoggedUserUpdate {
}

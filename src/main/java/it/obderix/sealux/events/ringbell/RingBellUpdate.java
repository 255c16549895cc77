package it.obderix.sealux.events.ringbell;

/**
 * Empty event whose type alone matters to receivers.
 */
public class RingBellUpdate {
}

package it.obderix.sealux.events.alarmsystem;

/**
 * Parent class for alarm responses
 */
public class AlarmSetResponse {
	
}

/*
 * Handler kinds for actions, and DoorLockService.setActionRest acts only on DoorUnlock.
 */
package it.obderix.sealux.helpers.passy.constants;

public enum StubTypes {
	
	DoorUnlock,
	UNKNONW,
	;
}

/*
 * Service families an action can belong to, and PassyManager sends requests only for DOOR_LOCK.
 */
package it.obderix.sealux.helpers.passy.constants;

public enum ServicesTypes {
	
	DOOR_LOCK,
	NOT_DEFINED
	;
	
}

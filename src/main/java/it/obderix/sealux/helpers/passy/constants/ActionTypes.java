/*
 * Maps the action text found in payloads to a service family and a handler kind, which
 * PassyManager and DoorLockService switch on to pick the code that runs.
 */
package it.obderix.sealux.helpers.passy.constants;

public enum ActionTypes {
	
	DOOR_LOCK_UNLOCK("doorlock.unlock", ServicesTypes.DOOR_LOCK, StubTypes.DoorUnlock),
	;
		
	private String text;
	
	private ServicesTypes srvType;
	
	private StubTypes stubType;
	
	ActionTypes(String url, ServicesTypes type, StubTypes stubtype){
		this.text = url;
		this.srvType = type;
		this.stubType = stubtype;
	}
	
	public String getText(){
		return this.text;
	}
	
	public ServicesTypes getType(){
		return this.srvType;
	}
	
	public StubTypes getStubType(){
		return this.stubType;
	}
	
	/**
	 * Case-insensitive linear search, so "DoorLock.Unlock" matches DOOR_LOCK_UNLOCK, while
	 * unmatched or null text returns null.
	 */
	public static ActionTypes fromString(String text) {
	    for (ActionTypes type : ActionTypes.values()) {
	      if (type.text.equalsIgnoreCase(text)) {
	        return type;
	      }
	    }
	    return null;
	  }
}

/*
 * Carries an id as text: an int is stored in decimal form, and the no-arg constructor stores null.
 */
package it.obderix.sealux.events;

public class AvObjectUpdate {
	String id = null;

	public AvObjectUpdate() {	id = null;	}
	
	public AvObjectUpdate(int id) {
		this.id = Integer.toString(id);
	}
	
	public AvObjectUpdate(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
}

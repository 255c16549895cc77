/*
 * Carries an id as text: the int constructor stores its decimal form, and the no-arg one stores
 * null.
 */
package it.obderix.sealux.events;

public class AsObjectUpdate {
	String id = null;

	public AsObjectUpdate() {	id = null;	}
	
	public AsObjectUpdate(int id) {
		this.id = Integer.toString(id);
	}
	
	public AsObjectUpdate(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
}

/*
 * An object with a stoppable flag, id and description list strings, and a current value string
 * that setValue can replace after construction.
 */
package it.obderix.sealux.objects;

public class Lifter extends YasObject {
	
	private boolean stoppable;
	
	private String memdesclist;
	
	private String memidlist;
	
	private String value;
	
	public Lifter() {
		super();
	}

	public Lifter(Area a, int oid, String desc, String stoppable, String memidlist, String memdesclist, String value) {
		super(a, oid, desc);
		// Only the exact string "True" yields true, so "true" or "1" gives false; stoppable must
		// be non-null.
		this.stoppable = stoppable.equals("True");
		this.memdesclist = memdesclist;
		this.memidlist = memidlist;
		this.value = value;
	}
    
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getMemdesclist() {
		return memdesclist;
	}

	public String getMemidlist() {
		return memidlist;
	}

	public boolean isStoppable() {
		return stoppable;
	}

	public String getValue() {
		return value;
	}
    
}

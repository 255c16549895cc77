/*
 * An object carrying a type tag and a string value, with no setter for either; the constants list
 * the known type strings, and setOid lets the id be assigned after construction.
 */
package it.obderix.sealux.objects;

public class Instrument extends YasObject {

	public static final String AISOBJ_TYPE = "aisobj";

	public static final String ASOBJ_TYPE = "asobj";
	
	public static final String SEMOBJ_TYPE = "semobj";
	
	public static final String TMSOBJ_TYPE = "tmsobj";
	
	String inst_type;
	
	String value;
	
	public Instrument() {
		super();
	}
	
	public Instrument(Area a, int oid, String desc, String value, String inst_type) {
		super(a, oid, desc);
		this.inst_type = inst_type;
		this.value = value;
	}

	public String getInst_type() {
		return inst_type;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Writes the inherited yasId field directly.
	 */
	public void setOid(int oid) {
		this.yasId = oid;
	}
}

/*
 * Value key that pairs a command type with an avtid, so two keys are equal exactly when both
 * numbers match. The hash is computed once in the constructor, and no setters exist to change
 * either number afterwards.
 */
package it.obderix.sealux.protocol;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CmdAddressKey {
	private String identity;
	private int cmdType;
	private int avtid;
	private int hashCode;
	
	public CmdAddressKey( int cmdType )
	{
		// A key made without an avtid stores -1, so CmdAddressKey(5) equals CmdAddressKey(5, -1)
		// and prints as "5:-1".
		this( cmdType, -1 );
	}
	
	public CmdAddressKey( int cmdType, int avtid )
	{
		this.cmdType = cmdType;
		this.avtid = avtid;
		// The hash is built from the same two fields that equals compares, so equal keys always
		// hash the same.
		this.hashCode = new HashCodeBuilder()
			.append(this.cmdType)
			.append(this.avtid)
			.build();
	}
	
	public int getCmdType() {
		return this.cmdType;
	}
	
	public int getAvtid() {
		return this.avtid;
	}
	
	@Override
	public int hashCode() {
		return this.hashCode;
	}
	
	@Override
	public boolean equals( Object o ) {
		if( o == this )
			return true;
		if( !(o instanceof CmdAddressKey) )
			return false;
		
		CmdAddressKey other = (CmdAddressKey)o;
		return this.cmdType == other.cmdType && this.avtid == other.avtid;
	}
	
	@Override
	public String toString() {
		return String.format( "%d:%d", cmdType, avtid );
	}
}

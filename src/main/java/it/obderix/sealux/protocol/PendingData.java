/*
 * Holds the state for one sent request: its sequence number, the connection id it went out on, the
 * command and the ResultReceiver to notify, plus an optional saved integer. The constructor is
 * package-private, so only code in this package creates it.
 */
package it.obderix.sealux.protocol;

import android.os.ResultReceiver;

public class PendingData
{
	private ResultReceiver receiver;
	private ProtocolCommand command;
	private String tcpID;
	private int numSeq;
	private Integer savedParam;
	
	PendingData( int numSeq, String tcpID, ResultReceiver receiver, ProtocolCommand command, Integer savedParam )
	{
		this.receiver = receiver;
		this.command = command;
		this.tcpID = tcpID;
		this.numSeq = numSeq;
		this.savedParam = savedParam;
	}
	
	/**
	 * Returns the receiver passed to the constructor.
	 */
	public ResultReceiver getReceicer() {
		return receiver;
	}
	public ProtocolCommand getRequest() {
		return command;
	}
	public String getTcpID() {
		return tcpID;
	}

	public int getNumSeq() { 
		return numSeq;
	}

	/**
	 * May be null, because the constructor accepts any Integer.
	 */
	public Integer getSavedParam() { 
		return savedParam;
	}
	
	@Override
	public String toString() {
		// Reads the command's type and subtype, so toString throws if the command was null.
		return String.format("seq:%d tcpid:%s cmd:[%d:%d]", getNumSeq(), getTcpID(), 
				getRequest().getCmdType(), getRequest().getSubCmdType() );
	}
}

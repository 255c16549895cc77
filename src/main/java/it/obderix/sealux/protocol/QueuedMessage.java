/*
 * A command waiting to be sent, together with the receiver for its result and the time it was
 * created.
 */
package it.obderix.sealux.protocol;

import android.os.ResultReceiver;

import java.util.concurrent.TimeUnit;

public class QueuedMessage {
	public ProtocolCommand cmd;
	public ResultReceiver rec;
	private long date;
	
	public QueuedMessage( ProtocolCommand cmd, ResultReceiver rec ) {
		this.cmd = cmd;
		this.rec = rec;
		this.date = System.currentTimeMillis();
	}
	
	@Override
	public String toString() {
		return "QueuedMessage cmd: "+cmd.toString()+"rec:"+rec;
	}

	/**
	 * True once more than two minutes have passed since construction.
	 */
	boolean canThrash() {
		return (System.currentTimeMillis()-date)>TimeUnit.MINUTES.toMillis(2);
	}
}

/*
 * ResultReceiver that passes every result on to a Receiver that can be replaced with setReceiver.
 * Results that arrive while no receiver is set are dropped. The Handler given to the constructor
 * is what ResultReceiver uses to choose the thread that onReceiveResult runs on.
 */
package it.obderix.sealux.protocol;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import it.obderix.sealux.ArcaApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ParcelCreator")
public class ProtocolReceiver extends ResultReceiver {
	private static Logger Log = LoggerFactory.getLogger(ProtocolReceiver.class.getSimpleName());
	private static void DEBUG(String s) {Log.debug(s);}
	private static void ERROR(String s) {Log.error(s);}
	private static void ERROR(String s, Throwable e)  {Log.error(s, e);}

	private Receiver receiver;
	
	public interface Receiver {
        public void onReceiveResult(int resultCode, Bundle resultData);
    }
	
	/**
	 * Result codes passed to onReceiveResult for errors, intermediate updates and final results.
	 */
	public static final int  RES_ERROR = 1;
	public static final int  RES_UPDATE = 2;
	public static final int  RES_RESULT = 3;
	
	public ProtocolReceiver(Handler handler) {
        super(handler);
    }
	
	/**
	 * Can be called with null to stop delivery, for example while the listener is not available.
	 */
	public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }
	
	@Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(ArcaApp.ENABLE_LOGS_PROTOCOL_DETAILED)  DEBUG("onReceiveResult("+receiver+","+resultData+")");
        // A null receiver means the result is discarded, not queued.
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}

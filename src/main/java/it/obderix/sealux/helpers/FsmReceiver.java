/*
 * Passes each result code and Bundle on to one settable Receiver through the ResultReceiver
 * callback. Results are dropped while no receiver is set.
 */
package it.obderix.sealux.helpers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Helper object that forwards results to a {@link Receiver}.
 */

@SuppressLint("ParcelCreator")
class FsmReceiver extends ResultReceiver {
	/**
	 * These are the codes a sender is expected to pass as resultCode.
	 */
	public static final int RES_ERROR = 1;
	public static final int RES_UPDATE = 2;
	public static final int RES_RESULT = 3;

	private Receiver receiver;

	public FsmReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A result that arrives before setReceiver, or after a null is set, is discarded and not
		// queued.
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}
}

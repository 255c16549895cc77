/*
 * Wires three buttons in the widget layout to volume commands for the AV terminal that ObjectStore
 * reports as selected. Holding volume up or down sends the command at once and then again every
 * 200 ms until the finger lifts or the gesture is cancelled. Mute sends one command per click. A
 * single handler and runnable are shared between the two repeating buttons, and onDestroy removes
 * any pending send before it drops the references.
 */
package it.obderix.sealux.widgets.decorators;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleVolumeDecorator extends BaseDecorator {

	private static Logger Log = LoggerFactory.getLogger(SimpleVolumeDecorator.class.getSimpleName());

	private static void DEBUG(String s) {
		if (ArcaApp.ENABLE_LOGS_LAYOUT) {
			Log.debug(s);
		}
	}

	private static void ERROR(String s) {
		Log.error(s);
	}

	private static void ERROR(String s, Throwable e) {
		Log.error(s, e);
	}

	ImageButton mVolumeUp;
	ImageButton mVolumeDown;
	ImageButton mVolumeMute;
	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * Repeat period for held buttons, 200 ms.
	 */
	private final long delay = TimeUnit.MILLISECONDS.toMillis(200);

	private final String volumeUpCommand = "iurca_volup";
	private final String volumeDownCommand = "iurca_voldown";
	private final String volumeMuteCommand = "iurca_mute";

	public SimpleVolumeDecorator(View mView, Widget mWidget) {
		super(mView, mWidget);

		mVolumeUp = (ImageButton) mView.findViewById(R.id.simple_volume_up);
		mVolumeDown = (ImageButton) mView.findViewById(R.id.simple_volume_down);
		mVolumeMute = (ImageButton) mView.findViewById(R.id.simple_volume_mute);

		mHandler = new Handler();

		bindActions();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable first stops a held button from sending again after the
		// widget is destroyed.
		if(mHandler!=null)
			mHandler.removeCallbacks(mRunnable);

		mRunnable = null;
		mHandler = null;
		mVolumeDown = null;
		mVolumeUp = null;
		mVolumeMute = null;
	}

	@Override
	public View decorate() {
		// Returns the view without calling the base decorate, so no base decoration is applied.
		return mView;
	}

	private void bindActions() {

		mVolumeDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					// Returning true for the press makes the view receive the matching up or
					// cancel event, which stops the repeat.
					case MotionEvent.ACTION_DOWN:
						onDown(volumeDownCommand);
						v.setPressed(true);
						return true;
					case MotionEvent.ACTION_UP:
					// Cancel is handled like release, so a cancelled gesture still stops the
					// repeat.
					case MotionEvent.ACTION_CANCEL:
						onUp(volumeDownCommand);
						v.setPressed(false);
						return false;
				}

				return false;
			}
		});

		mVolumeUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						onDown(volumeUpCommand);
						v.setPressed(true);
						return true;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						onUp(volumeUpCommand);
						v.setPressed(false);
						return false;
				}

				return false;
			}
		});

		mVolumeMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProtocolService.sendCommand(null, new PCmdSimple(volumeMuteCommand, ObjectStore.get().getSelectedAVTerminal()));
			}
		});
	}

	// repeats the command while the button is held down
	private void onDown(final String command) {

		// Each press builds a new runnable and stores it in mRunnable, which onUp and onDestroy
		// then remove. A 1 s hold sends the command about six times: at 0, 200, 400, 600, 800 and
		// 1000 ms.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				ProtocolService.sendCommand(null, new PCmdSimple(command, ObjectStore.get().getSelectedAVTerminal()));
				mHandler.postDelayed(mRunnable, delay);
			}
		};
		// Posting without delay sends the first command straight away, and each run then schedules
		// the next one.
		mHandler.post(mRunnable);
	}

	private void onUp(String command) {
		mHandler.removeCallbacks(mRunnable);
	}
}

/*
 * Footer panel with volume up, volume down and mute buttons plus a now-playing widget.
 * onCreateView inflates the layout, finds the buttons, registers on the EventBus, embeds the
 * widget and creates the Handler that bindActions relies on. Holding volume up or down sends the
 * matching command to the selected AV terminal at once, then every 200 ms until the finger lifts
 * or the gesture is cancelled. Mute sends one command per click. AvObjectUpdate events refresh the
 * widget, and onDestroy unregisters and stops any pending repeat.
 */
package it.obderix.sealux.panels;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.WidgetFactory;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSimple;
import it.obderix.sealux.widgets.ArcaWidget;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultBottomPanel extends BasePanel {
	private static Logger Log = LoggerFactory.getLogger(DefaultBottomPanel.class.getSimpleName()); 
	private static void DEBUG(String msg) {Log.debug(msg); }
	private static void ERROR(String msg) {Log.error(msg); }
	private static void ERROR(String msg, Throwable e) {Log.error(msg, e); }
	
	private Handler mHandler;
	private ArcaWidget mNowPlayingWidget;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreateView, so the destroyed fragment receives no more
		// update events.
		EventBus.getDefault().unregister(this);
		if(mHandler!=null)
			mHandler.removeCallbacks(mRunnable);
		
		// Cleared only after removeCallbacks, which finds the pending post by this reference;
		// clearing it first would leave a repeat running.
		mRunnable = null;
		
		mHandler         = null;
		mVolumeDown      = null;
		mVolumeUp        = null;
		mVolumeMute      = null;
	}
	
	private Runnable mRunnable;
	/**
	 * Repeat interval for held volume buttons: 200 ms between commands.
	 */
	private final long delay = TimeUnit.MILLISECONDS.toMillis(200);
	private final String volumeUpCommand = "iurca_volup";
	private final String volumeDownCommand = "iurca_voldown";
	private final String volumeMuteCommand = "iurca_mute";
	
	ImageButton mVolumeUp;
	ImageButton mVolumeDown;
	ImageButton mVolumeMute;
	
	@Override
	public void update() {
		//no op
	}
	
	@Override
	public void invalidate() {
		// no op
		
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);

		mVolumeUp   = (ImageButton)v.findViewById(R.id.simple_volume_up);
		mVolumeDown = (ImageButton) v.findViewById(R.id.simple_volume_down);
		mVolumeMute = (ImageButton) v.findViewById(R.id.simple_volume_mute);

		// Guarded because onCreateView can run again on the same fragment when its view is
		// recreated, while unregistering happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		// Any failure while building or attaching the widget is caught and logged, so the volume
		// buttons are still set up.
		try {
			mNowPlayingWidget = WidgetFactory.createWidget(-1, this.getContext(), new Widget("commands.NowPlaying"),
					true, false);
			LinearLayout mNowPlayingContainer = (LinearLayout) v.findViewById(R.id.nowPlayingContainer);
			View nowPlayingView = mNowPlayingWidget.getView();
			// A View can have only one parent, and addView throws if it already has one, so the
			// widget's view is detached first.
			if (nowPlayingView.getParent() != null)
				((ViewGroup) nowPlayingView.getParent()).removeView(nowPlayingView);

			mNowPlayingContainer.addView(nowPlayingView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mNowPlayingWidget.update();
		}catch (Throwable throwable) {
			ERROR("Exception while create now playing button", throwable);
		}

		// Must exist before bindActions runs, because the touch handlers post their repeats to it.
		mHandler = new Handler();

		bindActions();

		return v;
	}

	/**
	 * EventBus calls this on the main thread for each AvObjectUpdate, so the widget may touch its
	 * views directly.
	 */
	public void onEventMainThread(AvObjectUpdate update) {
		mNowPlayingWidget.update();
	}

	private void bindActions() {
		mVolumeDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						onDown(volumeDownCommand);
						view.setPressed(true);
						// Consuming ACTION_DOWN is what makes the view receive the later UP or
						// CANCEL; returning false would start a repeat with nothing to stop it.
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						onUp(volumeDownCommand);
						view.setPressed(false);
				}
				return false;
			}
		});

		mVolumeUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						onDown(volumeUpCommand);
						view.setPressed(true);
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						onUp(volumeUpCommand);
						view.setPressed(false);
				}
				return false;
			}
		});

		// A plain click listener, so mute sends exactly one command per tap and does not repeat.
		mVolumeMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProtocolService.sendCommand(null, new PCmdSimple(volumeMuteCommand, ObjectStore.get().getSelectedAVTerminal()));
			}
		});
	}
	
	/**
	 * Starts a self-repeating send: the Runnable sends the command, then reposts mRunnable after
	 * delay, so one post gives a command now and another every 200 ms.
	 */
	private void onDown(final String command) {
		mRunnable = new Runnable() {
			@Override
			public void run() {
				ProtocolService.sendCommand(null, new PCmdSimple(command, ObjectStore.get().getSelectedAVTerminal()));
				mHandler.postDelayed(mRunnable, delay);
			}
		};
		
		mHandler.post(mRunnable);
	}
	
	/**
	 * Stops the repeat by removing the pending post; the command argument is not used.
	 */
	private void onUp(String command) {
		mHandler.removeCallbacks(mRunnable);
	}
	
	public static DefaultBottomPanel newInstance(
			Panel panel) {
		
		DefaultBottomPanel aDefaultBottomPanel = new DefaultBottomPanel();
		aDefaultBottomPanel.setPanelObject(panel);
		
		// Sized for the single layout-id entry stored under item_layout_id_arg.
		Bundle args = new Bundle(1);
		args.putInt("item_layout_id_arg", aDefaultBottomPanel.getLayoutId());
		aDefaultBottomPanel.setArguments(args);
		return aDefaultBottomPanel;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.default_footer;
	}
}

/*
 * Shows the shuffle state of an AV terminal as the widget background and sends the matching action
 * when the widget is used. The terminal comes from the avTerminal setting, or from the stored
 * selection in preferences when that setting is -1. decorate shows the on or off image only while
 * the terminal reports that it is playing. Otherwise it resets the background. handleCustomMessage
 * sends the on-action or off-action setting based on the current shuffle value.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.Drawable;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.views.ExactFitTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShuffleDecorator extends BaseDecorator {

	private static Logger Log = LoggerFactory.getLogger(ShuffleDecorator.class.getSimpleName());

	private static void DEBUG(String s) {
		if(ArcaApp.ENABLE_LOGS_LAYOUT) {
			Log.debug(s);
		}
	}

	private static void ERROR(String s) {
		Log.error(s);
	}

	private static void ERROR(String s, Throwable e) {
		Log.error(s, e);
	}

	private ExactFitTextView mLabel;
	private String mIconOn;
	private String mIconOff;
	private int mAvTerminalID;

	public ShuffleDecorator(View mView, Widget mWidget) {
		super(mView, mWidget);
		mIconOn = getSettingsString("icon-on");
		mIconOff = getSettingsString("icon-off");
		mAvTerminalID = getSettingsInt("avTerminal");
		initView();
	}

	@Override
	public View decorate() {
		View ret = super.decorate();

		// Keeps the terminal from this pass in mAvTerminal, which handleCustomMessage uses later.
		mAvTerminal = getAvTerminal();

		if(mAvTerminal != null) {

			try {
				String status = mAvTerminal.getGetplaying();

				// Boolean.parseBoolean accepts only the text true in any case, so a status such as
				// 1 or yes counts as not playing.
				if ( status!= null && !status.isEmpty() && Boolean.parseBoolean(status.toLowerCase())) {
					String currentShuffleStatus = mAvTerminal.getAudioshuffle();
					// Any shuffle value other than off counts as on. A configured icon URL takes
					// priority over the built-in image.
					if (!currentShuffleStatus.equals("off")) {
						if(mIconOn != null) setBackgroundImage(mIconOn);
						else setBackgroundImage(mView.getResources().getDrawable(R.mipmap.browseav_shuffle_on));
					} else {
						if(mIconOff != null) setBackgroundImage(mIconOff);
						else setBackgroundImage(mView.getResources().getDrawable(R.mipmap.browseav_shuffle_off));
					}
				}else{
					resetBackgroundImage();
				}

			} catch (Throwable e) {
				ERROR("Exception on decorate AmpSourceDecorator", e);
			}

		}

		return ret;
	}

	@Override
	protected Drawable getPlaceholderImage() {
		return mView.getResources().getDrawable(R.mipmap.browseav_shuffle_off);
	}

	@Override
	protected void handleCustomMessage() {
		super.handleCustomMessage();

		if(mAvTerminal != null) {
			String currentShuffleStatus = mAvTerminal.getAudioshuffle();
			// With no shuffle value known, no action is sent.
			if (currentShuffleStatus == null) return;
			if (!currentShuffleStatus.equals("off")) {
				handleActionMessage("on-action");
			} else {
				handleActionMessage("off-action");
			}
		}
	}

	private AVTerminal getAvTerminal() {
		AVTerminal ret = null;
		int id = getAVTid();
		ret = ObjectStore.get().getAVTerminalById(id);
		return ret;
	}

	public int getAVTid() {

		// -1 means the avTerminal setting was not given.
		if(mAvTerminalID== -1) {
			return PreferenceUtil.getSelectedAVTerminalId();
		}

		return mAvTerminalID;
	}


	public void initView() {

	}

	@Override
	protected void prepareWidgetLabel() {}
}

/*
 * Binds a seek bar, an optional toggle switch and optional on/off buttons to a dimmer, and sends
 * user changes to every instrument of the widget. The constructor resolves the widget's first
 * instrument to a Dimmer in the selected area, wires the views and asks for a translated label.
 * decorate() then loads that dimmer's percentage into the controls. Releasing the bar or pressing
 * a button writes the level to each instrument's dimmer. Every progress change sends the observer
 * an on flag and a colour from ColorUtils.getYellowWithAlpha based on the 0–100 level.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.Dimmer;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.ColorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimmerDecorator extends DomoticDecorator implements View.OnClickListener{
	private static Logger Log = LoggerFactory.getLogger(DimmerDecorator.class.getSimpleName());

	private static void DEBUG(String s) {
		if(ArcaApp.ENABLE_LOGS_LAYOUT) {
			Log.debug(s);
		}
	}
	private static void ERROR(String s) {
		Log.error(s);
	}
	private static void ERROR(String s, Throwable t) {
		Log.error(s, t);
	}
	private Dimmer dimmer;
	private Button mSwitch;
	private SeekBar mSeekBar;
	private TextView mLabel;
	private Button mButtonOn;
	private Button mButtonOff;
	/**
	 * This also fires for programmatic setProgress calls from initDimmer and onClick, so those
	 * paths refresh the observer too. Only releasing the thumb writes to the dimmers.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress runs 0–100 because initViews sets the max to 100, and any non-zero level
			// counts as on.
			Integer textColor = ColorUtils.getYellowWithAlpha(mSeekBar.getProgress());
			notifyObserver(new DefaultButtonColorDecorator(mSeekBar.getProgress() > 0, textColor));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The released level goes to every instrument, not just the one in the field.
			// Instruments that don't resolve in the selected area are skipped, and a non-numeric
			// instrument value makes Integer.parseInt throw.
			for (Instrument i : OmoListPanel.getInstruments(mWidget)) {
				// Each dimmer is looked up into a local, so the field keeps the widget's own
				// dimmer.
				Dimmer dimmer = (Dimmer) ObjectStore.get().getObjectById(Dimmer.class, Integer.parseInt(i.getValue()), ObjectStore.get().getSelectedAreaId());
				if (dimmer != null) dimmer.setPerc(seekBar.getProgress());
			}
			Integer textColor = ColorUtils.getYellowWithAlpha(mSeekBar.getProgress());
			notifyObserver(new DefaultButtonColorDecorator(mSeekBar.getProgress() > 0, textColor));
		}
	};
	public DimmerDecorator(View view, Widget w) {
		super(view, w);
		// The id comes from the widget's first instrument. The dimmer is null when that id isn't
		// found in the selected area, and then initDimmer leaves the controls untouched.
		int id = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
		dimmer = (Dimmer) ObjectStore.get().getObjectById(Dimmer.class, id, ObjectStore.get().getSelectedAreaId());
		// initViews must run before the translation request, because the callback writes to mLabel
		// and may run before the constructor returns.
		initViews();
		ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
			@Override
			public void translated(String translation) {
				mLabel.setText(translation);
			}
		});
	}

	@Override
	public View decorate() {
		super.decorate();
		initDimmer();
		return mView;
	}

	@Override
	public void onClick(View view) {
		// The switch flips its current selected state, so a selected switch turns the dimmers off.
		// The on and off buttons force a state, and clicks from any other view are ignored.
		boolean mIsDimmerOn = false;
		if(view.getId() == R.id.seekbar_switch){
			mIsDimmerOn = !view.isSelected();
		}
		else if(view.getId() == R.id.light_ui2_on){
			mIsDimmerOn = true;
		}
		else if(view.getId() ==  R.id.light_ui2_off){
			mIsDimmerOn = false;
		}
		else
			return;

		for (Instrument i : OmoListPanel.getInstruments(mWidget)) {
			Dimmer dimmer = (Dimmer) ObjectStore.get().getObjectById(Dimmer.class, Integer.parseInt(i.getValue()), ObjectStore.get().getSelectedAreaId());
			if (mIsDimmerOn) {
				if (dimmer != null) {
					dimmer.switchOn();
				}
				// A change in progress fires onProgressChanged, which only updates the observer
				// and does not call onStopTrackingTouch, so there is no second write.
				mSeekBar.setProgress(100);
			}
			else {
				if (dimmer != null) {
					dimmer.switchOff();
				}
				mSeekBar.setProgress(0);
			}
		}
	}

	public void setVisibleSwitchButton(boolean visible){
		if (mSwitch != null) {
			if(visible){
				mSwitch.setVisibility(View.VISIBLE);
			}
			else{
				mSwitch.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		mLabel = mView.findViewById(R.id.labeled_seekbar_title);
		mSeekBar = mView.findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		mSeekBar.setMax(100);
		mSwitch = mView.findViewById(R.id.seekbar_switch);
		if (mSwitch != null) mSwitch.setOnClickListener(this);
		mButtonOn = mView.findViewById(R.id.light_ui2_on);
		if (mButtonOn != null) mButtonOn.setOnClickListener(this);
		mButtonOff = mView.findViewById(R.id.light_ui2_off);
		if (mButtonOff != null) mButtonOff.setOnClickListener(this);
	}

	private void initDimmer() {
		// The on button is selected for any level above 0 and the off button only at exactly 0;
		// both buttons must exist.
		if (dimmer != null) {
			mSeekBar.setProgress(dimmer.getPerc());
			if (mSwitch != null) mSwitch.setSelected(dimmer.getPerc() > 0);
			if (mButtonOn != null && mButtonOff != null) {
				mButtonOn.setSelected(dimmer.getPerc() > 0);
				mButtonOff.setSelected(dimmer.getPerc() == 0);
			}
			Integer textColor = ColorUtils.getYellowWithAlpha(dimmer.getPerc());
			notifyObserver(new DefaultButtonColorDecorator(dimmer.getPerc() > 0, textColor));
		}
	}
}

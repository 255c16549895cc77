/*
 * Seek bar listener adapter that swallows progress and touch-start events, so subclasses handle
 * only the end of a drag.
 */
package it.obderix.sealux.listener;

import android.widget.SeekBar;

public abstract class SeekBarStopTrackingListener implements SeekBar.OnSeekBarChangeListener{

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public abstract void onStopTrackingTouch(SeekBar seekBar);
}

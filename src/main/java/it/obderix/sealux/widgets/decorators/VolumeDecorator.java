/*
 * Drives an amplifier zone's volume from a seek bar. When the user releases the bar, its position
 * is sent to the AV terminal. setVolume, called from outside, moves the bar to a new value. The
 * zone and terminal come from the widget settings, with the selected AV terminal as fallback.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.SeekBar;

import it.obderix.sealux.helpers.avmanager.AVCommandsManager;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.storage.PreferenceUtil;

public class VolumeDecorator extends SeekBarDecorator implements AmpVolumeDecorator {
    private static final String TAG = "VolumeDecorator";

    private float mVolume = 0;
    private final int mZoneID;
    private final int mAvTerminalID;
    private final boolean mAbsoluteVolume;

    public VolumeDecorator(View view, Widget widget) {
        super(view, widget);

        mZoneID = getSettingsInt("zone");
        mAvTerminalID = getSettingsInt("avTerminal");
        // Defaults to false when absolute_volume is not set; isDbVolume reports it to callers.
        mAbsoluteVolume = getSettingsBoolean("absolute_volume", false);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar skBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // A command is sent only when the touch ends, so dragging across many positions sends
            // one value, the final progress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int tid = getAVTid();
                int value = seekBar.getProgress();
                // A tid of -1 means no terminal is configured or selected, so nothing is sent.
                if (tid != -1) {
                    AVCommandsManager.sendAmpVolume(mZoneID, tid, value);
                }
            }
        });
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        decorate();
    }

    @Override
    public View decorate() {
        super.decorate();

        // The cast truncates, so a volume of 42.9 shows as progress 42.
        mSeekBar.setProgress((int) mVolume);
        return mView;
    }

    @Override
    public int getZoneID() {
        return mZoneID;
    }

    @Override
    public boolean isDbVolume() {
        return mAbsoluteVolume;
    }

    @Override
    public int getAVTid() {
        // An avTerminal of -1 in the settings falls back to the AV terminal currently selected in
        // the preferences.
        return mAvTerminalID == -1 ? PreferenceUtil.getSelectedAVTerminalId() : mAvTerminalID;
    }
}

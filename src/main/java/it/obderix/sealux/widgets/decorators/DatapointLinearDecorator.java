/*
 * Drives a seek bar from a datapoint's analog or integer value and writes each user-made slider
 * change back to the datapoint. The constructor reads the write flag, optional end icons and
 * limits from the settings. decorate resolves the datapoint once, configures the slider's type and
 * range, then places the thumb. onProgressChanged sends the new value, and the range is the
 * intersection of the configured limits and the datapoint's own minimum and maximum.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.SeekBar;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.views.TickSlider.SeekBarHint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatapointLinearDecorator extends BaseDecorator implements SeekBarHint.OnSeekBarHintChangeListener {
    private static final String TAG = "DatapointLinearDecorator";

    private static Logger Log = LoggerFactory.getLogger(DatapointLinearDecorator.class.getSimpleName());

    private static void DEBUG(String message) {
        Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable tr) {
        Log.error(message, tr);
    }

    /**
     * Icons shown at the two ends of the slider; each view is made visible only when its settings
     * key is present.
     */
    private String sliderMinValueUri;
    private String sliderMaxValueUri;

    protected int mPanelID;
    private Datapoint dPoint;
    private boolean canWrite = true;
    private Integer minLimit = Integer.MIN_VALUE;
    private Integer maxLimit = Integer.MAX_VALUE;
    private SeekBarHint seekBarHint;

    public DatapointLinearDecorator(View view, Widget widget, int panelID) {
        super(view, widget);
        mPanelID = panelID;

        // Looked up before the try so that the disabling step inside it can use the slider.
        seekBarHint = (SeekBarHint) mView.findViewById(R.id.dpoint_seekbar);

        try {
            if (settingsJO.has("canWrite")) {
                canWrite = settingsJO.getBoolean("canWrite");
            }
            if (settingsJO.has("icon-sliderMinimumValue")) {
                sliderMinValueUri = LinkUtil.getLink(settingsJO.getString("icon-sliderMinimumValue"), "");
                SimpleDraweeView dpoint_seekbar_min = (SimpleDraweeView)view.findViewById(R.id.dpoint_seekbar_min);
                dpoint_seekbar_min.setImageURI(sliderMinValueUri);
                dpoint_seekbar_min.setVisibility(View.VISIBLE);
            }
            if (settingsJO.has("icon-sliderMaximumValue")) {
                sliderMaxValueUri = LinkUtil.getLink(settingsJO.getString("icon-sliderMaximumValue"), "");
                SimpleDraweeView dpoint_seekbar_max = (SimpleDraweeView)view.findViewById(R.id.dpoint_seekbar_max);
                dpoint_seekbar_max.setImageURI(sliderMaxValueUri);
                dpoint_seekbar_max.setVisibility(View.VISIBLE);
            }
            if (settingsJO.has("minLimit")) {
                minLimit = settingsJO.getInt("minLimit");
            }
            if (settingsJO.has("maxLimit")) {
                maxLimit = settingsJO.getInt("maxLimit");
            }
            // Disabling the slider here only covers the settings flag; decorate also disables it
            // when the datapoint is not writable.
            if (!canWrite) {
                seekBarHint.setEnabled(false);
            }
        } catch (Throwable t) {
            ERROR("cannot parse:" + settingsJO, t);
        }
    }

    @Override
    public View decorate() {
        super.decorate();
        if (dPoint == null) {
            int instrumentId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
            dPoint = (Datapoint) ObjectStore.get().getObjectById(Datapoint.class, instrumentId, ObjectStore.get().getSelectedAreaId());
        }
        if (dPoint != null) {
            // Analog maps to a float slider and integer to an int slider; any other type gets the
            // unknown type and no range or value below.
            SeekBarHint.SeekBarHintType type;
            switch (dPoint.getType()) {

                case DATAPOINT_TYPE_ANALOG:
                    type = SeekBarHint.SeekBarHintType.SEEK_BAR_TYPE_FLOAT;
                    break;

                case DATAPOINT_TYPE_INTEGER:
                    type = SeekBarHint.SeekBarHintType.SEEK_BAR_TYPE_INT;
                    break;

                default:
                    type = SeekBarHint.SeekBarHintType.SEEK_BAR_TYPE_UNKNOWN;
                    break;
            }
            // Initialization and the listener are reapplied on every decorate call.
            seekBarHint.initialize(settingsJO, type);
            seekBarHint.setListener(this);
            if (!dPoint.canWrite()) {
                seekBarHint.setEnabled(false);
            }
            switch (dPoint.getType()) {
                case DATAPOINT_TYPE_ANALOG:
                    // With maxLimit 80, aMax 100.0, default minLimit and aMin 0.0, the slider runs
                    // from 0.0 to 80.0; the range is set before the value.
                    float amax = Math.min(maxLimit.intValue(), dPoint.getaMax().floatValue());
                    float amin = Math.max(minLimit.intValue(), dPoint.getaMin().floatValue());
                    seekBarHint.setMaxValue(amax);
                    seekBarHint.setMinValue(amin);
                    seekBarHint.setValue(dPoint.getaValue());
                    break;
                case DATAPOINT_TYPE_INTEGER:
                    // Math.min of an int and a long gives a long, so the integer range keeps the
                    // datapoint's long bounds.
                    long imax = Math.min(maxLimit.intValue(), dPoint.getiMax().longValue());
                    long imin = Math.max(minLimit.intValue(), dPoint.getiMin().longValue());
                    seekBarHint.setMaxValue(imax);
                    seekBarHint.setMinValue(imin);
                    seekBarHint.setValue(dPoint.getiValue().longValue());
                    break;
            }
        }
        return mView;
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();
        if (dPoint != null && canWrite) {
            if (dPoint.getValue().equals("on")) {
                dPoint.update("off");
            } else if (dPoint.getValue().equals("off")) {
                dPoint.update("on");
            }
        }
    }

    @Override
    protected int getPanelID() {
        return mPanelID;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, Object value, boolean fromUser) {
        // Only user moves are sent, so the setValue calls in decorate do not write back; dPoint is
        // set, because the listener is registered only after the lookup succeeds.
        if (fromUser) {
            dPoint.update(String.valueOf(value));
        }
    }
}

/*
 * Shows a numeric datapoint as a gauge with a hidden slider panel. Tapping the gauge toggles the
 * panel, and moving the slider sends the new value to the datapoint and hides the panel again. The
 * constructor reads optional settings: a background icon, slider end icons, a write switch and
 * min/max limits. The decorate method looks up the datapoint once, picks integer or float mode
 * from its type, and loads the range and value into both slider and gauge. handleCustomMessage
 * flips a datapoint whose value is on or off.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.views.TickSlider.SeekBarHint;
import it.obderix.sealux.views.gauge.GaugeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatapointAngularDecorator extends BaseDecorator implements SeekBarHint.OnSeekBarHintChangeListener {

    private static final String TAG = "DatapointLinearDecorator";
    private static Logger Log = LoggerFactory.getLogger(DatapointAngularDecorator.class.getSimpleName());

    private GaugeView gaugeView;
    protected int mPanelID;
    private SeekBarHint seekBarHint;
    private Datapoint dPoint;
    /**
     * This setting can only narrow writing, because the datapoint itself must also allow writing
     * for the gauge to stay clickable.
     */
    private boolean canWrite = true;
    private String sliderMinValueUri;

    private String sliderMaxValueUri;
    /**
     * Limits default to the full int range so that, unless configured, the datapoint's own minimum
     * and maximum win in decorate.
     */
    private Integer minLimit = Integer.MIN_VALUE;
    private Integer maxLimit = Integer.MAX_VALUE;

    private static void DEBUG(String l) {
        Log.debug(l);
    }

    private static void ERROR(String l) {
        Log.error(l);
    }

    private static void ERROR(String l,Throwable e) {
        Log.error(l,e);
    }

    public DatapointAngularDecorator(View view, Widget widget, int pID) {

        super(view, widget);

        mPanelID = pID;

        //L'istanziazione dei componenti dei vari tipi di view li facciamo qui cosi se non esistono non esiste nemmeno l'istanza riferita ad essi
        gaugeView = (GaugeView) mView.findViewById(R.id.dpoint_gauge_view);

        // Each key is optional. The keys are read in order inside one try, so a failure on one key
        // skips every key after it and leaves their defaults in place.
        try {
            if ( settingsJO.has("icon-gauge-bg") ) {
                String gaugeBgURI = settingsJO.getString("icon-gauge-bg");
                // Each icon reference goes through LinkUtil.getLink before being set, and its
                // image view is made visible only when its key is present.
                String url = LinkUtil.getLink(gaugeBgURI, "");
                SimpleDraweeView gaugeBg = (SimpleDraweeView) view.findViewById(R.id.dpoint_bg);
                gaugeBg.setImageURI(url);
                gaugeBg.setVisibility(View.VISIBLE);

            }

            if ( settingsJO.has("canWrite") ) {
                canWrite = settingsJO.getBoolean("canWrite");
            }

            if ( settingsJO.has("icon-sliderMinimumValue") ) {
                sliderMinValueUri = LinkUtil.getLink(settingsJO.getString("icon-sliderMinimumValue"), "");
                SimpleDraweeView gaugeBg = (SimpleDraweeView) view.findViewById(R.id.dpoint_seekbar_min);
                gaugeBg.setImageURI(sliderMinValueUri);
                gaugeBg.setVisibility(View.VISIBLE);

            }

            if ( settingsJO.has("icon-sliderMaximumValue") ) {
                sliderMaxValueUri = LinkUtil.getLink(settingsJO.getString("icon-sliderMaximumValue"), "");
                SimpleDraweeView gaugeBg = (SimpleDraweeView) view.findViewById(R.id.dpoint_seekbar_max);
                gaugeBg.setImageURI(sliderMaxValueUri);
                gaugeBg.setVisibility(View.VISIBLE);

            }

            if ( settingsJO.has("minLimit") ) {
                minLimit = settingsJO.getInt("minLimit");
            }

            if ( settingsJO.has("maxLimit") ) {
                maxLimit = settingsJO.getInt("maxLimit");
            }
        }
        catch ( Throwable t ) {
            ERROR("cannot parse:" + settingsJO,t);
        }

    }

    @Override
    protected int getPanelID() {
        return mPanelID;
    }

    @Override
    public View decorate() {

        super.decorate();

        // The datapoint is resolved from the widget's instrument on the first decorate only and
        // reused afterwards. If the store has none, the view is returned without slider or gauge
        // setup.
        if ( dPoint == null ) {
            Instrument iDatapoint = OmoListPanel.getInstrument(mWidget);
            int datapointId = Integer.parseInt(iDatapoint.getValue());
            dPoint = ObjectStore.get().getObjectById(Datapoint.class, datapointId, ObjectStore.get().getSelectedAreaId());
        }

        if ( dPoint != null ) {

            SeekBarHint.SeekBarHintType seekBarHintType;
            GaugeView.GaugeViewType gaugeViewType;

            // Integer datapoints use whole-number controls and analog ones use float controls. Any
            // other type initializes both controls in an unknown mode, and the later switch loads
            // no range or value.
            switch (dPoint.getType()) {

                case DATAPOINT_TYPE_INTEGER:
                    seekBarHintType = SeekBarHint.SeekBarHintType.SEEK_BAR_TYPE_INT;
                    gaugeViewType = GaugeView.GaugeViewType.GAUGE_VIEW_TYPE_INT;
                    break;
                case DATAPOINT_TYPE_ANALOG:
                    seekBarHintType = SeekBarHint.SeekBarHintType.SEEK_BAR_TYPE_FLOAT;
                    gaugeViewType = GaugeView.GaugeViewType.GAUGE_VIEW_TYPE_FLOAT;
                    break;
                default:
                    seekBarHintType = SeekBarHint.SeekBarHintType.SEEK_BAR_TYPE_UNKNOWN;
                    gaugeViewType = GaugeView.GaugeViewType.GAUGE_VIEW_TYPE_UNKOWN;
            }

            //Istanziamo e inizializziamo i componenti per il tipo di dato gestito dall'impianto
            seekBarHint = (SeekBarHint) mView.findViewById(R.id.dpoint_seekbar);
            seekBarHint.initialize(settingsJO, seekBarHintType);
            seekBarHint.setListener(this);

            gaugeView = (GaugeView) mView.findViewById(R.id.dpoint_gauge_view);
            gaugeView.initialize(settingsJO, gaugeViewType);
            gaugeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.dpoint_linear_layout);
                    if ( linearLayout.getVisibility() == View.GONE ) {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        linearLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Clickability is removed after the click listener is attached, because attaching a
            // listener makes a view clickable. So when either the datapoint or the setting forbids
            // writing, the panel cannot be opened from the gauge.
            if (! (dPoint.canWrite() && canWrite) ) {
                gaugeView.setClickable(false);
            }

            //Recuperiamo i valori dal datapoint e li passiamo ai componenti delle varie tipologie di datapoints
            switch (dPoint.getType()) {

                // The range is the intersection of the datapoint's range and the configured
                // limits: the value named minValue is the upper bound and maxValue the lower
                // bound. With iMax 200, maxLimit 150, iMin -10 and minLimit 0, the slider and
                // gauge run from 0 to 150.
                case DATAPOINT_TYPE_INTEGER: {

                    //Recupero il valore massimo del datapoint gestito
                    long minValue = Math.min(maxLimit, dPoint.getiMax().longValue());
                    seekBarHint.setMaxValue((float) minValue);
                    //Recupero il valore minimo del datapoint gestito
                    long maxValue = Math.max(minLimit, dPoint.getiMin().longValue());
                    seekBarHint.setMinValue((float) maxValue);
                    //Recupero il valore del datapoint gestito
                    seekBarHint.setValue(dPoint.getiValue().longValue());

                    //Recupero il valore massimo del datapoint gestito
                    gaugeView.setMaxValue((float) minValue);
                    //Recupero il valore minimo del datapoint gestito
                    gaugeView.setMinValue((float) maxValue);
                    //Recupero il valore del datapoint gestito
                    gaugeView.setValue(dPoint.getiValue().longValue());

                    break;
                }

                // Analog datapoints use the same bounding, computed in float. With aMax 35.5 and
                // the default maxLimit, the upper bound stays 35.5.
                case DATAPOINT_TYPE_ANALOG: {

                    //Recupero il valore massimo del datapoint gestito
                    float minValue = Math.min(maxLimit, dPoint.getaMax().floatValue());
                    seekBarHint.setMaxValue(minValue);
                    //Recupero il valore minimo del datapoint gestito
                    float maxValue = Math.max(minLimit, dPoint.getaMin().floatValue());
                    seekBarHint.setMinValue(maxValue);
                    //Recupero il valore del datapoint gestito
                    seekBarHint.setValue(dPoint.getaValue());

                    //Recupero il valore massimo del datapoint gestito
                    gaugeView.setMaxValue(minValue);
                    //Recupero il valore minimo del datapoint gestito
                    gaugeView.setMinValue(maxValue);
                    //Recupero il valore del datapoint gestito
                    gaugeView.setValue(dPoint.getaValue());

                    break;
                }
            }

        }

        return mView;
    }

    @Override
    protected void handleCustomMessage() {

        super.handleCustomMessage();

        // Only the on/off toggle happens here, and only when the setting allows writing; any other
        // value is left unchanged.
        if ( (dPoint != null) && canWrite ) {

            String value = dPoint.getValue();

            //Se il datapoint è BOOLEAN
            if (value.equals("on"))
                dPoint.update("off");
            else if (value.equals("off"))
                dPoint.update("on");

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, Object object, boolean isFromUser) {

        // Changes not flagged as coming from the user are ignored. A user move sends the slider's
        // value as text to the datapoint's update and then hides the panel.
        if ( isFromUser ) {
            LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.dpoint_linear_layout);
            dPoint.update(String.valueOf(object));
            linearLayout.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows a sensor's recent history as a line chart. The constructor looks up the sensor from the
 * widget's instrument, reads the window and refresh settings, and requests history covering that
 * window. When a refresh period is set, a handler repeats the request on that period until stop is
 * called. decorate reads the stored history for the sensor and rebuilds the chart only when the
 * store returns a different history object than last time. prepareData stores the history start
 * and per-sample spacing in fields that the x-axis label formatter later reads to turn sample
 * indexes back into times.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import it.obderix.arca.R;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.HistoryObj;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.protocol.ProtocolService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SensorGraphDecorator extends BaseDecorator {

    /**
     * Window length in seconds, used when the displayedInterval setting is -1 (unset).
     */
    private static final long DEFAULT_INTERVAL = 60 * 60; // 1hr
    private static final String TAG = "SensorDisplayDecorator";

    private SensorObject sensor;
    private HistoryObj mHistoryObj = null;
    private LineChart mChart;
    private LineDataSet mDataSet;
    /**
     * Milliseconds between history requests after initView converts it; 0 turns periodic refresh
     * off.
     */
    private long refreshInterval;
    private long displayedInterval = DEFAULT_INTERVAL;
    /**
     * History start in seconds, set by prepareData and read by the x-axis formatter.
     */
    private long startTime;
    /**
     * Seconds between consecutive samples, used to turn an entry index back into a time.
     */
    private float deltaTime;
    private Handler mHandler;

    public SensorGraphDecorator(View mView, Widget mWidget) {
        super(mView, mWidget);

        mHandler = new Handler();

        Instrument inst = OmoListPanel.getInstrument(mWidget);
        sensor = ObjectStore.get().getSensorByUUID(inst.getValue(), inst.getInst_type());
        initView();
    }

    @Override
    public View decorate() {
        View ret = super.decorate();

        if(sensor != null) {
            HistoryObj history = ObjectStore.get().getSensorHistoryByUUID(sensor.getUUID(), sensor.getObjType());

            // The check compares object identity, so the chart is restyled and refilled only when
            // the store holds a new history object, not on every decorate.
            if (history != null && history != mHistoryObj) {
                mHistoryObj = history;

                // update chart
                prepareChart();
                prepareData();
            }
        }

        return ret;
    }

    public void initView() {
        if(sensor != null){

            mChart = (LineChart) mView;

            // A returned -1 marks a missing setting; both values are stored in seconds.
            displayedInterval = getSettingsInt("displayedInterval");
            refreshInterval = getSettingsInt("refreshInterval");

            if (displayedInterval == -1) {
                displayedInterval = DEFAULT_INTERVAL;
            }

            if (refreshInterval == -1) {
                refreshInterval = 0;
            }

            // settings are in seconds
            refreshInterval = refreshInterval * 1000L;

            // fetch history
            long now = Calendar.getInstance().getTimeInMillis() / 1000L;
            long startTime = now - displayedInterval;

            ProtocolService.getHistory(null, sensor.getObjType(), sensor.getUUID(), startTime, displayedInterval, 2L);

            // A refresh setting of 30 becomes 30000 ms here and schedules the first repeat; an
            // unset or 0 setting schedules nothing.
            if (refreshInterval > 0) {
                mHandler.postDelayed(mDiplayRefresh, refreshInterval);
            }
        }
    }

    private void prepareChart() {
        mChart.getDescription().setEnabled(false);
        mChart.setMaxVisibleValueCount(10);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        // enable dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        Drawable drawable = ContextCompat.getDrawable(mChart.getContext(), R.drawable.graph_bg);
        mChart.setBackground(drawable);
        mChart.setViewPortOffsets(0, 0, 0, 0);
        mChart.getLegend().setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(8);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);

        xAxis.setCenterAxisLabels(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(-30);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM/yy HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Entries use their index as x, so the index is scaled by deltaTime and added to
                // the start. With start 1000 and deltaTime 60, index 10 gives 1600 s, or 1600000
                // ms.
                long millis = (startTime + (long) (deltaTime * value)) * 1000L;

                // return time
                return mFormat.format(new Date(millis));
            }
        });

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.format("%s", value);
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(false);

    }

    private void prepareData() {
        long hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis());

        ArrayList<Entry> values = new ArrayList<Entry>();

        startTime = mHistoryObj.getStart();
        long duration = mHistoryObj.getDuration();
        mHistoryObj.getSampling();

        // Spreads the duration evenly over the samples. A duration of 3600 with 60 samples gives
        // 60 s per sample.
        deltaTime = (float) duration / mHistoryObj.getData().size();

        // collect values
        int index = 0;
        // Each sample becomes one entry whose x is its position in the list, not its time.
        for (Float value : mHistoryObj.getData()) {
            values.add(new Entry(index, value));
            index++;
        }

        LineDataSet set1 = new LineDataSet(values, "DataSet 1");

        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setValueTextColor(Color.GRAY);

        set1.setColor(Color.GREEN);
        set1.setCircleColor(Color.TRANSPARENT);

        set1.setLineWidth(2f);
        set1.setCircleRadius(1);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormSize(15.f);
        set1.setFillAlpha(0);

        LineData data = new LineData(set1);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);

        // set data
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Removes any pending refresh so no more history requests are sent until start is called.
     */
    public void stop() {
        mHandler.removeCallbacks(mDiplayRefresh);
    }

    public void start() {
        if (refreshInterval > 0) {
            mHandler.postDelayed(mDiplayRefresh, refreshInterval);
        }
    }

    /**
     * Requests the latest window and then posts itself again, so requests repeat every
     * refreshInterval until stop removes it.
     */
    private Runnable mDiplayRefresh = new Runnable() {
        @Override
        public void run() {

            // fetch history
            long now = Calendar.getInstance().getTimeInMillis() / 1000L;
            long startTime = now - displayedInterval;

            ProtocolService.getHistory(null, sensor.getObjType(), sensor.getUUID(), startTime, displayedInterval, 2L);

            if (refreshInterval > 0) {
                mHandler.postDelayed(mDiplayRefresh, refreshInterval);
            }
        }
    };
}

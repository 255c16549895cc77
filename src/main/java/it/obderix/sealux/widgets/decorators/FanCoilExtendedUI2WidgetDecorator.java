/*
 * Drives an extended fan-coil widget card: it resolves the device from the widget's instrument,
 * fills the card's views from the device's flags and values, and sends user actions back as
 * commands. The integer mFancoil.viewState selects the panel: 0 shows the main tile strip, 1 fan
 * speeds, 2 HVAC presets, 3 heating/cooling modes, 4 and 5 the humidity and dehumidity targets,
 * and 6 and 7 a setpoint slider. Tiles are DataSet objects built by the get* methods and drawn by
 * FancoilSelectorAdapter. Tapping a tile runs its callback, which usually changes viewState and
 * calls decorate() to rebuild the views, and may also send a command. Slider and plus/minus
 * changes go out through sendProgress; both sendProgress and sendCommand reach every fan coil
 * bound to the widget, not only the displayed one, while a pre-draw listener gives each list's
 * measured width to its adapter so tiles fill the row.
 */
package it.obderix.sealux.widgets.decorators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.Utils;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.HVACMode;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.FancoilExtendedUtils;
import it.obderix.sealux.views.layoutmanager.LinearLayoutPagerManager;
import it.obderix.sealux.views.uipage.UIPageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for the plus, minus, power and humidity-close buttons, for the slider,
 * and for pre-draw passes of the card's view tree, so each handler first checks which view or
 * viewState it is serving.
 */
public class FanCoilExtendedUI2WidgetDecorator extends DomoticDecorator
        implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        ViewTreeObserver.OnPreDrawListener {

    private static Logger Log = LoggerFactory.getLogger(FanCoilExtendedUI2WidgetDecorator.class.getSimpleName());
    /**
     * Debug messages are written only while ArcaApp.ENABLE_LOGS_LAYOUT is set; the ERROR overloads
     * below always log.
     */
    private static void DEBUG(String debugString) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(debugString);
        }
    }

    private static void ERROR(String error) {
        Log.error(error);
    }

    private static void ERROR(String error, Throwable e) { Log.error(error, e); }

    /**
     * Tiles per page: five for the fan-speed strip, and two for the main selection strip, or four
     * when Utils.isTablet() is true. The same numbers cap how many tiles share the row width in
     * FancoilSelectorAdapter.
     */
    private static int FC_FAN_ITEM_PER_PAGE = 5;
    private static int FC_SELECTION_ITEM_PER_PAGE = 2;
    private static int FC_SELECTION_ITEM_PER_PAGE_SW720 = 4;

    /**
     * Cached from mView in initViews and used for every string and color lookup; initViews is
     * skipped when the fan coil cannot be resolved, so this then stays null.
     */
    protected Context context;
    /**
     * The displayed device. Its viewState field also acts as the panel selector read by every
     * update and input handler in this class. It is null when the lookup fails, and in that case
     * the views below are never bound.
     */
    protected FancoilExtended mFancoil;
    private TextView mLabel;
    private ImageView mModeState;
    private View mSliderContainer;
    private ImageButton mButtonPlus;
    private ImageButton mButtonMinus;
    private SeekBar mSlider;
    private ImageView mPaletteView;
    private View mTempContainer;
    private TextView mSetPointValue;
    private TextView mSetPointDescr;
    private TextView mEnvTempValue;
    private TextView mEnvTempDescr;
    private ImageButton mPowerModeButton;
    private View mPowerModeButtonState;
    private View mHumContainer;
    private TextView mHumValue;
    private TextView mTPercValue;
    private TextView mTPercDescr;
    private LinearLayout mHumCloseButton;

    /**
     * Holds only the most recently created scroll listener; initViews builds one for the selection
     * strip and then one for the fans strip, each capturing its own page indicator and pager
     * manager.
     */
    private RecyclerView.OnScrollListener mOnScrollListener;

    /**
     * Main tile strip and its page indicator, shown in viewState 0 and filled by getSelections.
     */
    private UIPageView mSelectionListPage;
    private RecyclerView mSelectionList;
    private FancoilSelectorAdapter mFancoilSelectorAdapter;

    /**
     * Fan-speed strip and its page indicator, shown in viewState 1.
     */
    private UIPageView mFansPage;
    private RecyclerView mFansList;
    private FancoilSelectorAdapter mFansAdapter;

    /**
     * HVAC preset list, shown in viewState 2; it scrolls freely, with no page snapping or
     * indicator.
     */
    private RecyclerView mHVACSList;
    private FancoilSelectorAdapter mHVACSAdapter;

    /**
     * Humidify/dehumidify tile pair, shown in viewStates 4 and 5.
     */
    private RecyclerView mHumidityList;
    private FancoilSelectorAdapter mHumidityAdapter;

    /**
     * Cooling, heating and changeover tiles, shown in viewState 3.
     */
    private RecyclerView mWSModesList;
    private FancoilSelectorAdapter mWSModesAdapter;

    /**
     * Reads the widget's instrument value as an integer id (Integer.parseInt throws on non-numeric
     * text) and looks up the matching FancoilExtended in the selected area. When no device is
     * found it returns before binding views, requesting the label text or registering the pre-draw
     * listener, so the decorator stays inert and updateFancoil returns at once.
     */
    public FanCoilExtendedUI2WidgetDecorator(@NonNull View view, Widget widget) {
        super(view, widget);
        int id = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
        mFancoil = (FancoilExtended)
                ObjectStore.get()
                        .getObjectById(FancoilExtended.class, id,
                                ObjectStore.get().getSelectedAreaId());

        if (mFancoil == null) {
            return;
        }

        initViews();

        // puts the default text
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(@NonNull String text) {
                mLabel.setText(text);
            }
        });

        // The listener is removed before it is added so the decorator is registered only once,
        // even if this observer already holds it; onPreDraw then runs before each draw until
        // onDestroy removes it.
        ViewTreeObserver vto = mView.getViewTreeObserver();
        vto.removeOnPreDrawListener(this);
        vto.addOnPreDrawListener(this);
    }

    /**
     * Binds every child view by id, wires the click and slider listeners, and sets up the five
     * horizontal lists. It must run before any update method, because those dereference these
     * fields without null checks.
     */
    private void initViews() {
        context = mView.getContext();

        if(mFancoil == null) {
            return;
        }

        mLabel = mView.findViewById(R.id.fancoil_ui2_label);

        mModeState = mView.findViewById(R.id.ui2_fancoilext_mode);

        mSliderContainer = mView.findViewById(R.id.ui2_fancoilext_slider_container);
        mButtonPlus = mView.findViewById(R.id.ui2_fancoilext_plus);
        mButtonMinus = mView.findViewById(R.id.ui2_fancoilext_minus);
        mSlider = mView.findViewById(R.id.ui2_fancoilext_temp_slider);
        mPaletteView = mView.findViewById(R.id.ui2_fancoilext_palette);

        mButtonPlus.setOnClickListener(this);
        mButtonMinus.setOnClickListener(this);

        mSlider.setOnSeekBarChangeListener(this);

        mTempContainer = mView.findViewById(R.id.ui2_fancoilext_temp_container);
        mSetPointValue = mView.findViewById(R.id.ui2_fancoilext_setpointvalue);
        mSetPointDescr = mView.findViewById(R.id.ui2_fancoilext_setpoint_descr);
        mEnvTempValue = mView.findViewById(R.id.ui2_fancoilext_env_value);
        mEnvTempDescr = mView.findViewById(R.id.ui2_fancoilext_env_descr);

        mPowerModeButton = mView.findViewById(R.id.ui2_fancoilext_powerstate);
        mPowerModeButtonState = mView.findViewById(R.id.ui2_fancoilext_powerstate_state);
        mPowerModeButton.setOnClickListener(this);

        mHumContainer = mView.findViewById(R.id.ui2_fancoilext_humidity_container);
        mHumValue = mView.findViewById(R.id.ui2_fancoilext_hum_value);
        mTPercValue = mView.findViewById(R.id.ui2_fancoilext_tperc_value);
        mTPercDescr = mView.findViewById(R.id.ui2_fancoilext_tperc_descr);
        mHumCloseButton = mView.findViewById(R.id.ui2_fancoilext_hum_close);
        mHumCloseButton.setOnClickListener(this);

        // The per-page count feeds both the pager manager, for snapping and page numbers, and the
        // adapter, for splitting the row width.
        int selectionItemPerPage = (Utils.isTablet()) ? FC_SELECTION_ITEM_PER_PAGE_SW720 : FC_SELECTION_ITEM_PER_PAGE;
        mSelectionList = mView.findViewById(R.id.ui2_fancoilext_selections);
        mSelectionListPage = mView.findViewById(R.id.ui2_fancoilext_selections_pager);
        mSelectionList.setHasFixedSize(true);
        LinearLayoutPagerManager layoutManGrdSeletion =
                new LinearLayoutPagerManager(mView.getContext(),
                        LinearLayout.HORIZONTAL, false, selectionItemPerPage);
        layoutManGrdSeletion.setOrientation(LinearLayout.HORIZONTAL);
        mSelectionList.setLayoutManager(layoutManGrdSeletion);
        mFancoilSelectorAdapter = new FancoilSelectorAdapter();
        mFancoilSelectorAdapter.setMaxDatasetPerLine(selectionItemPerPage);
        mSelectionList.setAdapter(mFancoilSelectorAdapter);

        mSelectionList.removeOnScrollListener(mOnScrollListener);
        // Snaps the strip to a page boundary after the user scrolls. The dx values are summed
        // while scrolling; when the list goes idle, a positive sum snaps to the last item visible
        // in the page and anything else to the first. For example, 120 px right and then 40 px
        // left leave 80, so the last-in-page item wins. The page indicator is updated and the sum
        // is reset for the next gesture.
        mOnScrollListener = new RecyclerView.OnScrollListener() {
            private int scroll = 0;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutPagerManager llManager = (LinearLayoutPagerManager) recyclerView.getLayoutManager();
                    int pos;
                    if (scroll > 0) {
                        // Swipe left
                        pos = llManager.findLastItemVisibleInPage();
                    } else {
                        pos = llManager.findFirstItemVisibleInPage();
                    }
                    llManager.scrollToPosition(pos);
                    mSelectionListPage.setSelectedPage(layoutManGrdSeletion.getPageWithPos(pos));
                    scroll = 0;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scroll += dx;
            }
        };
        mSelectionList.addOnScrollListener(mOnScrollListener);

        mFansPage = mView.findViewById(R.id.ui2_fancoilext_fans_pager);
        mFansList = mView.findViewById(R.id.ui2_fancoilext_fans);
        mFansList.setHasFixedSize(true);
        // Declared final because the scroll listener below captures it to look up page numbers.
        final LinearLayoutPagerManager layoutManGrdFans =
                new LinearLayoutPagerManager(mView.getContext(),
                        LinearLayout.HORIZONTAL, false, FC_FAN_ITEM_PER_PAGE);
        mFansList.setLayoutManager(layoutManGrdFans);
        mFansAdapter = new FancoilSelectorAdapter();
        mFansAdapter.setMaxDatasetPerLine(FC_FAN_ITEM_PER_PAGE);
        mFansList.setAdapter(mFansAdapter);

        mFansList.removeOnScrollListener(mOnScrollListener);
        // Same snapping as the selection strip, but it updates mFansPage and reads page numbers
        // from layoutManGrdFans.
        mOnScrollListener = new RecyclerView.OnScrollListener() {
            private int scroll = 0;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutPagerManager llManager = (LinearLayoutPagerManager) recyclerView.getLayoutManager();
                    int pos;
                    if (scroll > 0) {
                        // Swipe left
                        pos = llManager.findLastItemVisibleInPage();
                    } else {
                        pos = llManager.findFirstItemVisibleInPage();
                    }
                    llManager.scrollToPosition(pos);
                    mFansPage.setSelectedPage(layoutManGrdFans.getPageWithPos(pos));
                    scroll = 0;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scroll += dx;
            }
        };
        mFansList.addOnScrollListener(mOnScrollListener);

        mHVACSList = mView.findViewById(R.id.ui2_fancoilext_hvacs);
        mHVACSList.setHasFixedSize(true);
        // The HVAC, humidity and mode lists use a plain horizontal LinearLayoutManager with no
        // snapping. Their adapters keep the default of five tiles per row for width splitting.
        LinearLayoutManager layoutManLinSelection = new LinearLayoutManager(mView.getContext());
        layoutManLinSelection.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHVACSList.setLayoutManager(layoutManLinSelection);
        mHVACSAdapter = new FancoilSelectorAdapter();
        mHVACSList.setAdapter(mHVACSAdapter);

        mHumidityList = mView.findViewById(R.id.ui2_fancoilext_humidity);
        mHumidityList.setHasFixedSize(true);
        LinearLayoutManager layoutManLinHumidity = new LinearLayoutManager(mView.getContext());
        layoutManLinHumidity.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHumidityList.setLayoutManager(layoutManLinHumidity);
        mHumidityAdapter = new FancoilSelectorAdapter();
        mHumidityList.setAdapter(mHumidityAdapter);

        mWSModesList = mView.findViewById(R.id.ui2_fancoilext_wsmodes);
        mWSModesList.setHasFixedSize(true);
        LinearLayoutManager layoutManLinWSModes = new LinearLayoutManager(mView.getContext());
        layoutManLinWSModes.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWSModesList.setLayoutManager(layoutManLinWSModes);
        mWSModesAdapter = new FancoilSelectorAdapter();
        mWSModesList.setAdapter(mWSModesAdapter);
    }

    /**
     * Action attached to a DataSet; FancoilSelectorAdapter runs it when that tile's view is
     * tapped.
     */
    private interface IOnClickCallback {
        void onClick();
    }

    /**
     * Builds the main tile row for viewState 0 in a fixed order: humidity, preset, heating/cooling
     * mode and fan. Each tile is added only when the device reports support for it. Every tile
     * opens a sub-panel by changing viewState and calling decorate(), and none sends a command. If
     * no feature is supported the result is an empty array.
     */
    private DataSet[] getSelections() {
        List<DataSet> datasets = new ArrayList<>();
        switch (mFancoil.humidityModes()) {
            case FancoilHumidityReadOnly:
            case FancoilHumidityReadWrite: {
                DataSet dataSet = new DataSet();
                // The tile value is the current environment humidity, with any comma in the
                // formatted text turned into a dot. The label reads dehumidify when the actual
                // flags contain dehum and humidify otherwise, and the active mark shows while
                // either hum or dehum is present.
                dataSet.descr = context.getString(R.string.percentage_int, mFancoil.getEnvHum()).replace(',', '.');
                if (mFancoil.getActualFlags().contains("dehum")) {
                    dataSet.label = context.getString(R.string.fancoil_dehum_mode);
                } else {
                    dataSet.label = context.getString(R.string.fancoil_hum_mode);
                }
                dataSet.resId = R.mipmap.fc_ui2_open;
                dataSet.active = mFancoil.getActualFlags().contains("hum") || mFancoil.getActualFlags().contains("dehum");
                dataSet.clickCbk = new IOnClickCallback() {
                    @Override
                    public void onClick() {
                        // Only a read-write humidity device opens the humidity panel (viewState
                        // 4); a read-only device shows the tile but ignores taps on it.
                        if (mFancoil.humidityModes() == FancoilExtended.FancoilHumidityMode.FancoilHumidityReadWrite) {
                            mFancoil.viewState = 4;
                            FanCoilExtendedUI2WidgetDecorator.this.decorate();
                        }
                    }
                };

                datasets.add(dataSet);
                break;
            }
            default:
            {
                // NOT SUPPORTED
                break;
            }
        }


        // The preset tile needs a cooling or heating working flag and at least one HVAC mode to
        // choose from.
        if ((mFancoil.getWorkingFlag().contains("cooling") || mFancoil.getWorkingFlag().contains("heat_water") || mFancoil.getWorkingFlag().contains("heat_elect"))
                && mFancoil.getHvacs().size() > 0) {
            DataSet dataSetMode = new DataSet();
            String dataSetLabel = null;

            // When chrono is in the working flags and the chrono is active, presets 1 to 4 show as
            // auto instead of their own name; preset 0 shows auto anyway. Any other mode id leaves
            // descr null, which hides the value text in the adapter.
            if (mFancoil.getWorkingFlag().contains("chrono") && mFancoil.isChronoActive())
                dataSetLabel = context.getString(R.string.fancoil_mode_auto);

            // Replace mode descr
            switch (mFancoil.getHvacMode()) {
                case 0:
                    dataSetMode.descr = context.getString(R.string.fancoil_mode_auto);
                    break;
                case 1:
                    dataSetMode.descr = dataSetLabel != null ? dataSetLabel : context.getString(R.string.fancoil_mode_comfort);
                    break;
                case 2:
                    dataSetMode.descr = dataSetLabel != null ? dataSetLabel : context.getString(R.string.fancoil_mode_economy);
                    break;
                case 3:
                    dataSetMode.descr = dataSetLabel != null ? dataSetLabel : context.getString(R.string.fancoil_mode_standby);
                    break;
                case 4:
                    dataSetMode.descr = dataSetLabel != null ? dataSetLabel : context.getString(R.string.fancoil_mode_protection);
                    break;
            }

            dataSetMode.active = mFancoil.getActualFlags().contains("cooling") || mFancoil.getActualFlags().contains("heat_water") || mFancoil.getActualFlags().contains("heat_elect");
            dataSetMode.label = context.getString(R.string.fancoil_preset_name);
            dataSetMode.resId = R.mipmap.fc_ui2_open;
            dataSetMode.clickCbk = new IOnClickCallback() {
                @Override
                public void onClick() {
                    mFancoil.viewState = 2;
                    decorate();
                }
            };

            datasets.add(dataSetMode);
        }

        // The mode tile appears only when cooling and at least one heating mode are both writable.
        // The checks below run in order and each overrides the one before, so changeover_auto
        // beats heating and heating beats cooling; with none of these flags set, descr stays null.
        if ((mFancoil.getModesWrite().contains("heat_water") || mFancoil.getModesWrite().contains("heat_elect")) && mFancoil.getModesWrite().contains("cooling")) {
            DataSet dataSetWSMode = new DataSet();
            if (mFancoil.getWorkingFlag().contains("cooling")) {
                dataSetWSMode.descr = context.getString(R.string.fancoil_mode_cooling);
            }
            if (mFancoil.getWorkingFlag().contains("heat_water") || mFancoil.getWorkingFlag().contains("heat_elect")) {
                dataSetWSMode.descr = context.getString(R.string.fancoil_mode_heating);
            }
            if (mFancoil.getWorkingFlag().contains("changeover_auto")) {
                dataSetWSMode.descr = context.getString(R.string.fancoil_mode_ch_auto);
            }


            dataSetWSMode.active = false;
            // A single space keeps the label row visible, because the adapter hides the label only
            // when it is null.
            dataSetWSMode.label = " ";
            dataSetWSMode.resId = R.mipmap.fc_ui2_open;
            dataSetWSMode.clickCbk = new IOnClickCallback() {
                @Override
                public void onClick() {
                    mFancoil.viewState = 3;
                    decorate();
                }
            };

            datasets.add(dataSetWSMode);
        }

        // The fan tile needs fan_auto or fan_manual to be writable.
        if (mFancoil.getModesWrite().contains("fan_auto") || mFancoil.getModesWrite().contains("fan_manual")) {
            DataSet dataSetFans = new DataSet();
            String autoText = null;

            if (mFancoil.getWorkingFlag().contains("fan_auto")) {
                autoText = context.getString(R.string.fancoil_fan_auto);
            }

            // Speeds at or above 0x0FFFFFFF show the not-available string. Otherwise speed 0 gets
            // its own string and other speeds are formatted; when fan_auto is in the working
            // flags, a speed of 2 reads as the formatted speed followed by (A).
            if (mFancoil.getValueSpeed() >= 0x0FFFFFFF) {
                dataSetFans.descr = context.getString(R.string.fancoil_temp_na);
            } else {
                String curSpeed;
                if (mFancoil.getValueSpeed() == 0) {
                    curSpeed = context.getString(R.string.fancoil_fan_0);
                } else {
                    curSpeed = context.getString(R.string.fancoil_fan, mFancoil.getValueSpeed());
                }
                if (autoText != null) {
                    dataSetFans.descr = String.format("%s (A)", curSpeed);
                } else {
                    dataSetFans.descr = curSpeed;
                }
            }

            dataSetFans.active = false;
            dataSetFans.label = context.getString(R.string.fancoil_fan_name);
            dataSetFans.resId = R.mipmap.fc_ui2_open;
            dataSetFans.clickCbk = new IOnClickCallback() {
                @Override
                public void onClick() {
                    mFancoil.viewState = 1;
                    decorate();
                }
            };

            datasets.add(dataSetFans);
        }

        DataSet[] arrDatasets = new DataSet[datasets.size()];
        return datasets.toArray(arrDatasets);
    }

    /**
     * Lists the fan panel's choices: an auto entry first when fan_auto is writable, then one entry
     * per manual speed. Each click sends its command, returns to viewState 0 and redraws. Only
     * manual entries can be marked selected, so getSelectedDatasetPos never points at the auto
     * entry.
     */
    private DataSet[] getFanSpeeds() {
        List<DataSet> datasets = new ArrayList<>();
        if (mFancoil.getModesWrite().contains("fan_auto")) {
            DataSet dataSet = new DataSet();
            dataSet.descr = context.getString(R.string.fancoil_fan_auto);
            dataSet.label = null;
            dataSet.resId = -1;
            dataSet.clickCbk = new IOnClickCallback() {
                @Override
                public void onClick() {
                    sendCommand("fan_auto", "fan_auto", null);
                    mFancoil.viewState = 0;
                    FanCoilExtendedUI2WidgetDecorator.this.decorate();
                }
            };
            datasets.add(dataSet);
        }

        // SPEED
        {
            // Creates one entry per speed in [min, max], numbered from min. Min 1 and max 3 give
            // three entries numbered 1, 2 and 3, and entry i sends min + i as the speed.
            int speedNum = mFancoil.getMaxSpeed() - mFancoil.getMinSpeed() + 1;
            // When the maximum is below the minimum, the count is zero or negative and the loop
            // adds nothing.
            for (int i = 0; i < speedNum; i++) {
                final int speed = mFancoil.getMinSpeed() + i;
                DataSet dataSet = new DataSet();
                dataSet.descr = (speed == 0) ? context.getString(R.string.fancoil_fan_0) : context.getString(R.string.fancoil_fan, speed);
                dataSet.label = null;
                dataSet.resId = -1;
                // This marks the entry matching the current speed. When fan_auto is writable, the
                // entry sits one index later: with min 1 and current speed 2 it lands at index 2,
                // after auto and speed 1.
                dataSet.selected = mFancoil.getValueSpeed() == speed;
                datasets.add(dataSet);

                // speed is a per-iteration final, so each callback sends its own speed and not the
                // last one in the loop.
                dataSet.clickCbk = new IOnClickCallback() {
                    @Override
                    public void onClick() {
                        sendCommand("fan_manual", "fan_manual", speed);
                        mFancoil.viewState = 0;
                        FanCoilExtendedUI2WidgetDecorator.this.decorate();
                    }
                };
            }
        }

        DataSet[] arrDatasets = new DataSet[datasets.size()];
        return datasets.toArray(arrDatasets);
    }

    /**
     * Builds two fixed tiles that switch the humidity panel between the humidify target (viewState
     * 4) and the dehumidify target (viewState 5). The selected tile is the one matching the
     * current state, and neither tile sends a command.
     */
    private DataSet[] getHumidities() {
        List<DataSet> datasets = new ArrayList<>();

        DataSet humDataSet = new DataSet();
        humDataSet.descr = context.getString(R.string.fancoil_hum_mode);
        humDataSet.label = context.getString(R.string.percentage_int, mFancoil.getValueHum());
        humDataSet.resId = R.mipmap.fc_ui2_hvac_ic_umid;
        humDataSet.selected = mFancoil.viewState == 4;
        humDataSet.clickCbk = new IOnClickCallback() {
            @Override
            public void onClick() {
                mFancoil.viewState = 4;
                FanCoilExtendedUI2WidgetDecorator.this.decorate();
            }
        };
        datasets.add(humDataSet);

        DataSet deHumDataSet = new DataSet();
        deHumDataSet.descr = context.getString(R.string.fancoil_dehum_mode);
        deHumDataSet.label = context.getString(R.string.percentage_int, mFancoil.getValueDehum());
        deHumDataSet.resId = R.mipmap.fc_ui2_hvac_ic_deumid;
        deHumDataSet.selected = mFancoil.viewState == 5;
        deHumDataSet.clickCbk = new IOnClickCallback() {
            @Override
            public void onClick() {
                mFancoil.viewState = 5;
                FanCoilExtendedUI2WidgetDecorator.this.decorate();
            }
        };
        datasets.add(deHumDataSet);

        DataSet[] arrDatasets = new DataSet[datasets.size()];
        return datasets.toArray(arrDatasets);
    }

    /**
     * Builds one tile per HVAC mode the device reports, in the device's order, named by ids 0 to
     * 4; any other id leaves the value hidden. The tile for the device's current mode is selected.
     */
    private DataSet[] getHvacs() {
        List<DataSet> datasets = new ArrayList<>();
        for (final HVACMode hvac : mFancoil.getHvacs()) {
            DataSet dataSet = new DataSet();
            final int hvacMode = hvac.getId();
            switch (hvacMode) {
                case 0:
                    dataSet.descr = context.getString(R.string.fancoil_mode_auto);
                    break;
                case 1:
                    dataSet.descr = context.getString(R.string.fancoil_mode_comfort);
                    break;
                case 2:
                    dataSet.descr = context.getString(R.string.fancoil_mode_economy);
                    break;
                case 3:
                    dataSet.descr = context.getString(R.string.fancoil_mode_standby);
                    break;
                case 4:
                    dataSet.descr = context.getString(R.string.fancoil_mode_protection);
                    break;
            }

            dataSet.selected = mFancoil.getHvacMode() == hvacMode;
            dataSet.label = null;
            dataSet.resId = -1;
            dataSet.clickCbk = new IOnClickCallback() {
                @Override
                public void onClick() {
                    // The panel is closed and redrawn before the command is sent, so the redraw
                    // still reads the device's current mode. Mode 0 goes out with the event manual
                    // and other modes with hvac_mode;manual, both carrying the mode id.
                    mFancoil.viewState = 0;
                    FanCoilExtendedUI2WidgetDecorator.this.decorate();
                    if (hvacMode == 0) {
                        sendCommand("manual".toLowerCase(), "manual".toLowerCase(), hvacMode);
                    } else {
                        sendCommand("hvac_mode;manual".toLowerCase(), "hvac_mode;manual".toLowerCase(), hvacMode);
                    }
                }
            };
            datasets.add(dataSet);
        }
        DataSet[] arrDatasets = new DataSet[datasets.size()];
        return datasets.toArray(arrDatasets);
    }

    /**
     * Cooling and heating tiles are always listed, and changeover auto is added when it is
     * writable. The heating tile always sends heat_water. Each tile sends its command, returns to
     * viewState 0 and redraws.
     */
    private DataSet[] getWSModes() {
        List<DataSet> datasets = new ArrayList<>();
        DataSet dataSet = new DataSet();
        dataSet.descr = context.getString(R.string.fancoil_mode_cooling);
        dataSet.label = null;
        dataSet.resId = -1;
        dataSet.selected = mFancoil.getWorkingFlag().contains("cooling");
        dataSet.clickCbk = new IOnClickCallback() {
            @Override
            public void onClick() {
                sendCommand("cooling", "cooling", null);
                mFancoil.viewState = 0;
                FanCoilExtendedUI2WidgetDecorator.this.decorate();
            }
        };
        datasets.add(dataSet);

        DataSet dataSetHeat = new DataSet();
        dataSetHeat.descr = context.getString(R.string.fancoil_mode_heating);
        dataSetHeat.label = null;
        dataSetHeat.resId = -1;
        // Heating counts as selected for heat_water in the working flags or for heat_elect in the
        // actual flags.
        dataSetHeat.selected = mFancoil.getWorkingFlag().contains("heat_water") || mFancoil.getActualFlags().contains("heat_elect");
        dataSetHeat.clickCbk = new IOnClickCallback() {
            @Override
            public void onClick() {
                sendCommand("heat_water", "heat_water", null);
                mFancoil.viewState = 0;
                FanCoilExtendedUI2WidgetDecorator.this.decorate();
            }
        };
        datasets.add(dataSetHeat);

        if (mFancoil.getModesWrite().contains("changeover_auto")) {
            DataSet dataSetChangeOver = new DataSet();
            dataSetChangeOver.descr = context.getString(R.string.fancoil_mode_ch_auto);
            dataSetChangeOver.label = null;
            dataSetChangeOver.resId = -1;
            dataSetChangeOver.selected = mFancoil.getWorkingFlag().contains("changeover_auto");
            dataSetChangeOver.clickCbk = new IOnClickCallback() {
                @Override
                public void onClick() {
                    sendCommand("changeover_auto", "changeover_auto", null);
                    mFancoil.viewState = 0;
                    FanCoilExtendedUI2WidgetDecorator.this.decorate();
                }
            };
            datasets.add(dataSetChangeOver);
        }

        DataSet[] arrDatasets = new DataSet[datasets.size()];
        return datasets.toArray(arrDatasets);
    }

    /**
     * Runs the base decoration first and then refreshes every view from mFancoil; tile callbacks
     * and the close button call this after changing viewState to switch panels.
     */
    @Override
    public View decorate() {
        super.decorate();
        updateFancoil();
        return mView;
    }

    /**
     * Dispatches on viewState: 0 to 3 use the temperature layout, 4 and 5 the humidity layout, and
     * 6 and 7 the setpoint layout. Any other value updates no view but still notifies. Afterwards
     * the observer gets the on state and the environment temperature, so one refresh sends a color
     * notification from the layout method followed by this temperature one.
     */
    private void updateFancoil() {
        if (mFancoil == null)
            return;

        if (mFancoil != null) {
            mFancoil.enable();
            switch (mFancoil.viewState) {
                case 0:
                case 1:
                case 2:
                case 3:
                    updateTemp();
                    break;
                case 4:
                case 5:
                    updateHumidity();
                    break;
                case 6:
                case 7:
                    updateSetpoint();
                    break;
            }

            float envTemp = mFancoil.getEnvTemp();
            notifyObserver(new BaseDecorator.DefaultButtonTempDecorator(isOn(), envTemp));
        } else {
            notifyObserver(new BaseDecorator.DefaultButtonTempDecorator(false, 0.0f));
        }
    }

    /**
     * Shows the slider for a stored setpoint: viewState 6 reads the heating setpoints string and
     * any other state the cooling one. The text is parsed with Float.parseFloat, which throws on
     * text that is not a number.
     */
    public void updateSetpoint() {
        if (mFancoil != null) {
            mTempContainer.setVisibility(View.VISIBLE);
            mHumContainer.setVisibility(View.GONE);
            mSliderContainer.setVisibility(View.VISIBLE);
            mPaletteView.setVisibility(View.VISIBLE);

            Float setPoint = Float.parseFloat(mFancoil.viewState == 6 ? mFancoil.getHeatingSetpoints() : mFancoil.getCoolingSetpoints());
            // The slider works in tenths above the absolute value of the minimum. With min 5 and
            // max 35 the maximum is 300, and a setpoint of 21.5 gives progress 165.
            mSlider.setMax((int) ((mFancoil.getMaxTemp() - Math.abs(mFancoil.getMinTemp())) * 10));
            int offsetValue = Math.round(((setPoint - Math.abs(mFancoil.getMinTemp())) * 10));
            mSlider.setProgress(offsetValue);
            setSetpointTextValue(setPoint);

            int colorBt = ContextCompat.getColor(context, R.color.transparent_button);
            notifyObserver(new BaseDecorator.DefaultButtonColorDecorator(isOn(), colorBt));
        }
    }

    /**
     * Swaps the temperature block for the humidity block and hides the main tile strip. It then
     * sets the value text and the slider for humidify (viewState 4) or dehumidify (viewState 5),
     * using the same tenth-unit scaling as temperatures.
     */
    public void updateHumidity() {
        if (mFancoil != null) {
            mTempContainer.setVisibility(View.GONE);
            mHumContainer.setVisibility(View.VISIBLE);
            mSliderContainer.setVisibility(View.VISIBLE);
            mPaletteView.setVisibility(View.GONE);
            mSelectionList.setVisibility(View.GONE);
            mSelectionListPage.setVisibility(View.GONE);


            // The weighted temperature is shown only from -273 up. Below that, its text and label
            // become INVISIBLE, which keeps their layout space.
            if (mFancoil.getWeightTemp() >= -273.0f) {
                FancoilExtendedUtils.setTempFormatted(context, mTPercValue, R.string.fancoil_main_t_value_format, mFancoil.getWeightTemp());
                mTPercDescr.setVisibility(View.VISIBLE);
                mTPercValue.setVisibility(View.VISIBLE);
            } else {
                mTPercDescr.setVisibility(View.INVISIBLE);
                mTPercValue.setVisibility(View.INVISIBLE);
            }

            if(mFancoil.viewState == 4) { // If humidity
                FancoilExtendedUtils.setTempFormatted(context, mHumValue, R.string.percentage_int, mFancoil.getValueHum());
                mSlider.setMax((int) ((mFancoil.getMaxHum() - Math.abs(mFancoil.getMinHum())) * 10));
                int offsetValue = Math.round(((mFancoil.getValueHum() - Math.abs(mFancoil.getMinHum())) * 10));
                mSlider.setProgress(offsetValue);
            } else if(mFancoil.viewState == 5) { // If is dehumidity
                FancoilExtendedUtils.setTempFormatted(context, mHumValue, R.string.percentage_int, mFancoil.getValueDehum());
                mSlider.setMax((int) ((mFancoil.getMaxDehum() - Math.abs(mFancoil.getMinDehum())) * 10));
                int offsetValue = Math.round(((mFancoil.getValueDehum() - Math.abs(mFancoil.getMinDehum())) * 10));
                mSlider.setProgress(offsetValue);
            }

            // On a read-only device the slider is then hidden, and the hum/dehum tile pair is
            // rebuilt.
            showHumidityFeatures();

            int colorBt = ContextCompat.getColor(context, R.color.transparent_button);
            notifyObserver(new BaseDecorator.DefaultButtonColorDecorator(isOn(), colorBt));
        }
    }

    /**
     * Fills the temperature layout used by viewStates 0 to 3: the power control, the mode icon,
     * the environment temperature and the slider. It then shows the one panel that matches
     * viewState.
     */
    public void updateTemp() {
        if (mFancoil != null) {
            mTempContainer.setVisibility(View.VISIBLE);
            mHumContainer.setVisibility(View.GONE);
            mSliderContainer.setVisibility(View.VISIBLE);
            mPaletteView.setVisibility(View.VISIBLE);
            // The power button shows when on_off is readable. Its state dot needs on_off to be
            // both readable and writable, and is green while on_off is in the working flags and
            // red otherwise.
            mPowerModeButton.setVisibility(mFancoil.getModesRead().contains("on_off") ? View.VISIBLE : View.INVISIBLE);
            mPowerModeButtonState.setVisibility(mFancoil.getModesRead().contains("on_off") && mFancoil.getModesWrite().contains("on_off") ? View.VISIBLE : View.INVISIBLE);
            int colorState = mFancoil.getWorkingFlag().contains("on_off") ? Color.GREEN : Color.RED;
            mPowerModeButtonState.setBackgroundColor(colorState);


            // Cooling activates the mode icon with a light-blue tint, heating deactivates it with
            // a red tint, and with neither flag the icon is hidden.
            if (mFancoil.getWorkingFlag().contains("cooling")) {
                mModeState.setVisibility(View.VISIBLE);
                mModeState.setActivated(true);
                mModeState.setColorFilter(ContextCompat.getColor(context, R.color.azzurro), PorterDuff.Mode.MULTIPLY);
            } else if (mFancoil.getWorkingFlag().contains("heat_water") || mFancoil.getWorkingFlag().contains("heat_elect")) {
                mModeState.setVisibility(View.VISIBLE);
                mModeState.setActivated(false);
                mModeState.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.MULTIPLY);
            } else {
                mModeState.setVisibility(View.INVISIBLE);
            }

            FancoilExtendedUtils.setTempFormatted(context, mEnvTempValue, R.string.fancoil_main_t_value_format, mFancoil.getEnvTemp());
            // The slider uses the same tenth-unit scaling as the setpoint slider, but for the
            // current temperature value.
            mSlider.setMax((int) ((mFancoil.getMaxTemp() - Math.abs(mFancoil.getMinTemp())) * 10));
            int offsetValue = Math.round(((mFancoil.getValueTemp() - Math.abs(mFancoil.getMinTemp())) * 10));
            mSlider.setProgress(offsetValue);

            // The text clamps the value into the allowed range: with min 5 and max 35, a value of
            // 40 shows 35 and a value of 2 shows 5.
            float st = mFancoil.getValueTemp() < mFancoil.getMinTemp() ? mFancoil.getMinTemp() : mFancoil.getValueTemp();
            setSetpointTextValue(st > mFancoil.getMaxTemp() ? mFancoil.getMaxTemp() : st);

            // All lists start hidden, so only the panel chosen by viewState below becomes visible.
            mSelectionList.setVisibility(View.GONE);
            mSelectionListPage.setVisibility(View.GONE);
            mHVACSList.setVisibility(View.GONE);
            mFansList.setVisibility(View.GONE);
            mFansPage.setVisibility(View.GONE);
            mHumidityList.setVisibility(View.GONE);
            mWSModesList.setVisibility(View.GONE);

            switch (mFancoil.viewState) {
                case 0: {
                    showTempFeature();
                    break;
                }
                case 1: {
                    showSpeedFeature();
                    break;
                }
                case 2: {
                    showModeFeature();
                    break;
                }
                case 3: {
                    showWSModeFeature();
                    break;
                }
            }

            int colorBt = ContextCompat.getColor(context, R.color.transparent_button);
            notifyObserver(new BaseDecorator.DefaultButtonColorDecorator(isOn(), colorBt));
        }
    }

    /**
     * Hides the slider for read-only humidity, then rebuilds and shows the humidify/dehumidify
     * tiles.
     */
    private void showHumidityFeatures() {
        switch (mFancoil.humidityModes()) {
            case FancoilHumidityReadOnly:
            {
                mSlider.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
        mHumidityAdapter.updateDatasets(getHumidities());
        mHumidityList.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the main tiles to the adapter and tells the pager manager how many items there are.
     * The page indicator shows only when there is more than one page, and the first page is
     * selected. The scroll back to the first tile is posted 200 ms later on this thread's looper,
     * so it runs after the adapter update has been laid out.
     */
    private void showTempFeature() {
        final DataSet[] datasets = getSelections();
        LinearLayoutPagerManager llm = (LinearLayoutPagerManager) mSelectionList.getLayoutManager();
        llm.setMaxItems(datasets.length);
        mFancoilSelectorAdapter.updateDatasets(datasets);
        mSelectionList.setVisibility(View.VISIBLE);

        mSelectionListPage.setVisibility(View.GONE);
        mSelectionListPage.setSelectedPage(llm.getPageWithPos(0));

        if (llm.getPages() > 1) {
            mSelectionListPage.setVisibility(View.VISIBLE);
            mSelectionListPage.setMaxPages(llm.getPages());
        } else {
            mSelectionListPage.setVisibility(View.GONE);
        }

        // Keeps position of pager to the first element
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                mSelectionList.getLayoutManager().scrollToPosition(0);
            }
        }, 200);
    }

    /**
     * Shows the fan strip and marks the page that holds the selected speed. When a speed is
     * selected, the list scrolls to it after 200 ms so the adapter update is laid out first. Each
     * getFanSpeeds call builds new DataSet objects, and the adapter keeps the last set.
     */
    private void showSpeedFeature() {
        final int pos = getSelectedDatasetPos(getFanSpeeds());
        final LinearLayoutPagerManager llm = (LinearLayoutPagerManager) mFansList.getLayoutManager();
        llm.setMaxItems(getFanSpeeds().length);
        mFansAdapter.updateDatasets(getFanSpeeds());
        mFansList.setVisibility(View.VISIBLE);
        mFansPage.setVisibility(View.VISIBLE);
        mFansPage.setSelectedPage(llm.getPageWithPos(pos));

        if (llm.getPages() > 1) {
            mFansPage.setVisibility(View.VISIBLE);
            mFansPage.setMaxPages(llm.getPages());
        } else {
            mFansPage.setVisibility(View.GONE);
        }

        // Scroll to selected to check. Use handler to postpone scrolling after updating adapters.
        if (pos != -1) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFansList.getLayoutManager().scrollToPosition(pos);
                }
            }, 200);
        }
    }

    /**
     * Rebuilds the HVAC preset tiles and shows their list.
     */
    private void showModeFeature() {
        mHVACSAdapter.updateDatasets(getHvacs());
        mHVACSList.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the cooling/heating/changeover tiles and shows their list.
     */
    private void showWSModeFeature() {
        mWSModesAdapter.updateDatasets(getWSModes());
        mWSModesList.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the index of the first selected DataSet, or -1 when none is selected;
     * showSpeedFeature skips its delayed scroll for -1.
     */
    private int getSelectedDatasetPos(DataSet[] datasets) {
        for (int i = 0; i < datasets.length; i++) {
            if (datasets[i].selected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns false when no device is resolved, so observers get an off state.
     */
    private boolean isOn() {
        if (mFancoil == null) {
            return false;
        }

        return mFancoil.isOn();
    }

    public FancoilExtended getFancoil() {
        return mFancoil;
    }

    /**
     * Replaces the displayed device without rebinding views or refreshing; call decorate()
     * afterwards to show it. Commands still go to the widget's instruments, not to this object.
     */
    public void setFancoil(@NonNull FancoilExtended fancoil) {
        this.mFancoil = fancoil;
    }

    /**
     * Handles the plus, minus, power and humidity-close buttons, and does nothing while no device
     * is resolved.
     */
    @Override
    public void onClick(View view) {
        if(mFancoil != null) {
            switch (view.getId()) {
                case R.id.ui2_fancoilext_minus: {
                    changeValue(false);
                    break;
                }
                case R.id.ui2_fancoilext_plus: {
                    changeValue(true);
                    break;
                }
                case R.id.ui2_fancoilext_powerstate: {
                    // When on_off is writable, the local working flag is flipped at once and the
                    // command is sent: an empty event when switching off, on_off when switching
                    // on, both under the name on_off.
                    if (mFancoil.getModesWrite().contains("on_off")) {
                        if (mFancoil.getWorkingFlag().contains("on_off")) {
                            mFancoil.removeWorkingFlag("on_off");
                            sendCommand("", "on_off", null);
                        } else {
                            mFancoil.addWorkingFlag("on_off");
                            sendCommand("on_off", "on_off", null);
                        }
                    } else if (!(mFancoil.getModesRead().contains("on_off") && mFancoil.getHvacMode() == -1)) {
                        if (mFancoil.isOn()) {
                            sendCommand("hvac_mode;manual".toLowerCase(), "hvac_mode;manual".toLowerCase(), 4);
                        }
                    }
                    break;
                }
                // Closes the humidity panel and returns to viewState 0.
                case R.id.ui2_fancoilext_hum_close: {
                    mFancoil.viewState = 0;
                    decorate();
                    break;
                }
            }
        }
    }

    /**
     * Moves the slider one step up or down and sends the new position. Steps use the same tenths:
     * a step of 0.5 is 5 progress units, so progress 165 becomes 170 on plus. Because the slider
     * itself is set here, a second tap builds on the first. Only viewStates 0 to 5 send anything.
     */
    private void changeValue(boolean increase) {
        if (mFancoil != null) {
            int offsetValue = 0;
            int mul = increase ? 1 : -1;
            int progress = mSlider.getProgress();
            switch (mFancoil.viewState) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    offsetValue = progress + Math.round(mFancoil.getStepTemp() * 10.0f * mul);
                    sendProgress("temp", "temp", offsetValue);
                    break;
                }
                case 4: {
                    offsetValue = progress + Math.round(mFancoil.getStepHum() * 10.0f * mul);
                    sendProgress("hum", "hum", offsetValue);
                    break;
                }
                case 5: {
                    offsetValue = progress + Math.round(mFancoil.getStepDehum() * 10.0f * mul);
                    sendProgress("dehum", "dehum", offsetValue);
                    break;
                }
            }
            mSlider.setProgress(offsetValue);
        }
    }

    /**
     * Intermediate drag positions are ignored; the value is sent once, when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the final slider position as temp for viewStates 0 to 3, hum for 4 and dehum for 5;
     * the setpoint states 6 and 7 send nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mFancoil != null) {
            switch (mFancoil.viewState) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    sendProgress("temp", "temp", mSlider.getProgress());
                    break;
                }
                case 4: {
                    sendProgress("hum", "hum", mSlider.getProgress());
                    break;
                }
                case 5: {
                    sendProgress("dehum", "dehum", mSlider.getProgress());
                    break;
                }
            }
        }
    }

    /**
     * Formats a float through FancoilExtendedUtils.setTempFormatted with the humidity value format
     * into the humidity text.
     */
    private void setHumidityTextValue(float value) {
        FancoilExtendedUtils.setTempFormatted(context, mHumValue, R.string.fancoil_humidity_value_format, value);
    }

    private void setTemperatureTextValue(float value) {
        FancoilExtendedUtils.setTempFormatted(context, mEnvTempValue, R.string.fancoil_main_t_value_format, value);
    }

    /**
     * Writes a setpoint into the setpoint text with the main temperature format; updateSetpoint
     * and updateTemp call this.
     */
    private void setSetpointTextValue(float value) {
        FancoilExtendedUtils.setTempFormatted(context, mSetPointValue, R.string.fancoil_main_t_value_format, value);
    }

    /**
     * Removing the pre-draw listener stops the view tree from calling onPreDraw on a destroyed
     * decorator.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear listeners
        if(mView != null) mView.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    /**
     * Before each draw, gives each list's current measured width to its adapter.
     * setBaseParentWidth rebinds only when the width has changed, so once widths settle this adds
     * no work. Returning true lets the draw go ahead.
     */
    @Override
    public boolean onPreDraw() {
        if(mView == null) {
            return true; // Not valid!
        }

        // Set dataset parent width
        int selectorWidth = mSelectionList.getMeasuredWidth();
        mFancoilSelectorAdapter.setBaseParentWidth(selectorWidth);

        int fansWidth = mFansList.getMeasuredWidth();
        mFansAdapter.setBaseParentWidth(fansWidth);

        int hvacsWidth = mHVACSList.getMeasuredWidth();
        mHVACSAdapter.setBaseParentWidth(hvacsWidth);

        int humidityWidth = mHumidityList.getMeasuredWidth();
        mHumidityAdapter.setBaseParentWidth(humidityWidth);

        int wsModesWidth = mWSModesList.getMeasuredWidth();
        mWSModesAdapter.setBaseParentWidth(wsModesWidth);

        return true;
    }

    /**
     * Sends to every fan coil listed in the widget's instruments, each resolved by numeric id in
     * the selected area, and skips ids that resolve to nothing. A widget with two instruments
     * therefore drives both devices, while the card shows only mFancoil.
     */
    protected void sendCommand(String localEvent, String name, Object value) {
        for(Instrument ist : OmoListPanel.getInstruments(mWidget)) {
            FancoilExtended instrument = (FancoilExtended)
                    ObjectStore.get()
                    .getObjectById(FancoilExtended.class, Integer.parseInt(ist.getValue()),
                            ObjectStore.get().getSelectedAreaId());
            if(instrument == null) continue;
            instrument.sendCommand(localEvent, name, value);
        }
    }

    /**
     * Uses the same fan-out as sendCommand, but first converts the raw slider progress with
     * FancoilExtendedUtils.calculateProgress against the displayed device. Every target therefore
     * receives a value computed from mFancoil's data.
     */
    protected void sendProgress(String localEvent, String name, int progress) {
        for(Instrument ist : OmoListPanel.getInstruments(mWidget)) {
            FancoilExtended instrument = (FancoilExtended)
                    ObjectStore.get()
                            .getObjectById(FancoilExtended.class, Integer.parseInt(ist.getValue()),
                                    ObjectStore.get().getSelectedAreaId());
            if(instrument == null) continue;
            instrument.sendCommand(localEvent, name, FancoilExtendedUtils.calculateProgress(mFancoil, progress));
        }
    }

    /**
     * Holds one tile. label is the top text and descr the value text, and each is hidden when
     * null. resId -1 hides the icon, active shows the selector mark, and selected recolors the
     * tile and sets the view's selected state.
     */
    public class DataSet {
        String label;
        String descr;
        int resId;
        IOnClickCallback clickCbk;
        boolean active;
        boolean selected;
    }

    /**
     * Binds DataSet tiles to inflated selection items, splits the row width among them and routes
     * taps to each tile's callback.
     */
    public class FancoilSelectorAdapter extends RecyclerView.Adapter<FancoilSelectorAdapter.ViewSelectorHolder>
            implements View.OnClickListener {

        public class ViewSelectorHolder extends RecyclerView.ViewHolder {
            public ViewGroup baseView;
            public ImageView imageView;
            public TextView labelView;
            public TextView valueView;
            public View activeView;

            public ViewSelectorHolder(ViewGroup v) {
                super(v);
                // Every item view shares the adapter as its click listener, and the position is
                // read back from the tag set in onBindViewHolder.
                v.setOnClickListener(FancoilSelectorAdapter.this);
                baseView = v;
                imageView = v.findViewById(R.id.ui_selection_item_image);
                labelView = v.findViewById(R.id.ui_selection_item_label);
                valueView = v.findViewById(R.id.ui_selection_item_value);
                activeView = v.findViewById(R.id.ui_selection_selector);
            }
        }

        private DataSet[] mDatasets = new DataSet[0];
        /**
         * Stays -1 until a width arrives; until then, items keep the size from their inflated
         * layout.
         */
        private int mBaseParentWidth = -1;
        private int mMaxDatasetPerLine = 5;

        public void setMaxDatasetPerLine(int size) {
            mMaxDatasetPerLine = size;
        }

        /**
         * Rebinds only on a real change, so repeated calls from onPreDraw with the same width cost
         * nothing.
         */
        public void setBaseParentWidth(int width) {
            boolean changed = mBaseParentWidth != width;
            mBaseParentWidth = width;
            if(changed) {
                notifyDataSetChanged();
            }
        }

        /**
         * Stores a copy of the array, so later element changes in the caller's array do not alter
         * the list, and then rebinds all items.
         */
        public void updateDatasets(DataSet[] datasets) {
            mDatasets = Arrays.copyOf(datasets, datasets.length);
            notifyDataSetChanged();
        }

        @Override
        public ViewSelectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_ui2_selection_item, parent, false);
            ViewSelectorHolder vh = new ViewSelectorHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewSelectorHolder holder, int position) {
            DataSet data = mDatasets[position];

            holder.baseView.setTag(position);
            holder.baseView.setSelected(data.selected);

            // Selected tiles draw text and icon in the card background color, and others in white.
            if(data.selected) {
                holder.labelView.setTextColor(holder.labelView.getResources().getColor(R.color.ui2_bg_color));
                holder.valueView.setTextColor(holder.labelView.getResources().getColor(R.color.ui2_bg_color));
                holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.ui2_bg_color), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.labelView.setTextColor(holder.labelView.getResources().getColor(R.color.bianco));
                holder.valueView.setTextColor(holder.labelView.getResources().getColor(R.color.bianco));
                holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.bianco), PorterDuff.Mode.MULTIPLY);
            }

            if(data.label != null) {
                holder.labelView.setText(data.label);
                holder.labelView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setVisibility(View.GONE);
            }
            if(data.descr != null) {
                holder.valueView.setText(data.descr);
                holder.valueView.setVisibility(View.VISIBLE);
            } else {
                holder.valueView.setVisibility(View.GONE);
            }
            if (data.resId == -1) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(data.resId);
            }
            holder.activeView.setVisibility(data.active ? View.VISIBLE : View.GONE);

            // Sets the width per tile. With 1000 px, four tiles per line and six tiles, each gets
            // 250; with three tiles, each gets 333 by integer division. An empty list is never
            // bound, so the division by its length cannot be by zero.
            if(mBaseParentWidth != -1) {
                int width = (mDatasets.length > mMaxDatasetPerLine) ? (mBaseParentWidth / mMaxDatasetPerLine)
                        : (mBaseParentWidth / mDatasets.length);
                ConstraintLayout.LayoutParams lp =
                        new ConstraintLayout.LayoutParams(width,
                                ConstraintLayout.LayoutParams.MATCH_PARENT);
                holder.baseView.setLayoutParams(lp);
            }
        }

        @Override
        public int getItemCount() {
            return mDatasets.length;
        }

        /**
         * The tag holds the bound position, so the tap runs the callback of the DataSet currently
         * shown there; tiles without a callback ignore taps.
         */
        @Override
        public void onClick(View view) {
            Integer pos = (Integer)view.getTag();
            DataSet d = mDatasets[pos];
            if(d.clickCbk != null) {
                d.clickCbk.onClick();
            }
        }
    }
}

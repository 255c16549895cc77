/*
 * Drives an RGB or RGBW dimmer widget through a colour palette, an optional utility list,
 * per-channel seek bars and a brightness bar. The constructor resolves the widget's first
 * instrument to a DimmerRgbw in the selected area, wires the views and requests a translated
 * header. decorate() loads the channel ranges, the current values and the palette state. Clicking
 * a list entry or releasing a seek bar writes a colour to each instrument's dimmer, and the mode
 * button swaps which layouts are shown. After loading and after each bar release, the observer
 * gets an on flag and a display colour.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.adapters.list.ColorsListAdapter;
import it.obderix.sealux.adapters.list.UtilitiesListAdapter;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.objects.DimmerRgbw;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.RGBWvalue;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.utils.VisibilityUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimmerRGBDecorator extends DomoticDecorator implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private static Logger Log = LoggerFactory.getLogger(DimmerRGBDecorator.class.getSimpleName());

	protected static void DEBUG(String s) {
		if(ArcaApp.ENABLE_LOGS_LAYOUT) {
			Log.debug(s);
		}
	}
	protected static void ERROR(String s) {
		Log.error(s);
	}
	protected static void ERROR(String s, Throwable t) {
		Log.error(s, t);
	}
	private ColorsListAdapter colorsAdapter;
	private UtilitiesListAdapter utilitiesAdapter;
	private LinearLayoutManager colorsLayoutManager;
	private LinearLayoutManager utilitiesLayoutManager;
	private RecyclerView rv_colors_list;
	private RecyclerView rv_utilities_list;
	private LinearLayout ll_adv_mode;
	private LinearLayout ll_palette_mode;
	private Button adv_button;
	private TextView adv_header;
	private SeekBar adv_red;
	private SeekBar adv_green;
	private SeekBar adv_blue;
	private SeekBar adv_white;
	private SeekBar brightness_level;
	private ImageView iv_rainbow_image;
	private View panel_adv_white;
	private View panel_adv_blue;
	private View sceneCover;
	private View availableCover;

	/**
	 * Resolved from the first instrument only, and null when it isn't in the selected area. In
	 * that case no click or seek listeners are attached and initDimmerRGB does nothing.
	 */
	protected DimmerRgbw dimmerRgbw;


	public DimmerRGBDecorator(View view, Widget w) {
		super(view, w);
		int id = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
		dimmerRgbw = (DimmerRgbw) ObjectStore.get().getObjectById(DimmerRgbw.class, id, ObjectStore.get().getSelectedAreaId());

		initViews();

		ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
			@Override
			public void translated(String translation) {
				adv_header.setText(translation);
			}
		});
	}

	@Override
	public View decorate() {
		super.decorate();
		initDimmerRGB();
		return mView;
	}

	private void initViews() {

		// The colour adapter is always created, because setupColorList and the brightness path
		// read from it. Its click listener is attached only when the dimmer exists.
		colorsAdapter = new ColorsListAdapter();
		if (dimmerRgbw != null) {
			colorsAdapter.setOnClickLstener(this);
		}

		ll_adv_mode = mView.findViewById(R.id.ll_palette_mode);
		ll_palette_mode = mView.findViewById(R.id.ll_advanced_mode);
		rv_colors_list = mView.findViewById(R.id.rv_colors_list);
		rv_colors_list.setAdapter(colorsAdapter);
		rv_utilities_list = mView.findViewById(R.id.rv_utilities_list);
		// set this listener only if we're displaying utilities
		if (rv_utilities_list != null) {
			utilitiesAdapter = new UtilitiesListAdapter();
			utilitiesAdapter.setOnClickListener(this);
			rv_utilities_list.setAdapter(utilitiesAdapter);
		}

		iv_rainbow_image = mView.findViewById(R.id.iv_rainbow_image);

		adv_button = mView.findViewById(R.id.btn_rgb_mode);
		// INVISIBLE keeps the button's layout space, unlike GONE.
		if (dimmerRgbw != null && dimmerRgbw.canDisplayAdvButton()){
			adv_button.setVisibility(View.VISIBLE);
			adv_button.setOnClickListener(this);
		}
		else{
			adv_button.setVisibility(View.INVISIBLE);
		}

		adv_header = mView.findViewById(R.id.tv_rgb_dimer_name);
		panel_adv_white = mView.findViewById(R.id.sb_rgb_white_section);
		panel_adv_blue = mView.findViewById(R.id.sb_rgb_blue_section);

		adv_red = mView.findViewById(R.id.sb_rgb_red);
		if (dimmerRgbw != null) {
			adv_red.setOnSeekBarChangeListener(this);
		}
		adv_green = mView.findViewById(R.id.sb_rgb_green);
		if (dimmerRgbw != null) {
			adv_green.setOnSeekBarChangeListener(this);
		}
		adv_blue = mView.findViewById(R.id.sb_rgb_blue);
		if (dimmerRgbw != null) {
			adv_blue.setOnSeekBarChangeListener(this);
		}
		adv_white = mView.findViewById(R.id.sb_rgb_white);
		if (dimmerRgbw != null) {
			adv_white.setOnSeekBarChangeListener(this);
		}
		brightness_level = mView.findViewById(R.id.sb_rgb_brightness_level);
		// When the dimmer is null, the brightness bar and its preview keep their inflated
		// visibility.
		if (dimmerRgbw != null) {
			if (dimmerRgbw.canDisplayDimmerSlider()) {
				brightness_level.setOnSeekBarChangeListener(this);
				brightness_level.setVisibility(View.VISIBLE);
				if (mView.findViewById(R.id.sb_rgb_brightness_level_preview) != null)
					mView.findViewById(R.id.sb_rgb_brightness_level_preview).setVisibility(View.VISIBLE);
			} else {
				brightness_level.setVisibility(View.INVISIBLE);
				if (mView.findViewById(R.id.sb_rgb_brightness_level_preview) != null)
					mView.findViewById(R.id.sb_rgb_brightness_level_preview).setVisibility(View.INVISIBLE);
			}
		}
		sceneCover = mView.findViewById(R.id.overlap);
		availableCover = mView.findViewById(R.id.overlap_available);
		// Both overlays are optional in the layout and start hidden.
		if(sceneCover != null) {
			sceneCover.setVisibility(View.GONE);
		}
		if(availableCover != null) {
			availableCover.setVisibility(View.GONE);
		}

		colorsLayoutManager = new LinearLayoutManager(ArcaApp.get());
		colorsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_colors_list.setLayoutManager(colorsLayoutManager);
		if (rv_utilities_list != null) {
			utilitiesLayoutManager = new LinearLayoutManager(ArcaApp.get());
			utilitiesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			rv_utilities_list.setLayoutManager(utilitiesLayoutManager);
		}
	}

	private void initDimmerRGB() {
		if (dimmerRgbw != null) {
			RGBWvalue currentValue = dimmerRgbw.getPerc(dimmerRgbw.getValue());
			RGBWvalue maxValue = dimmerRgbw.getMax();
			RGBWvalue minValue = dimmerRgbw.getMin();

			setupColorList(dimmerRgbw);
			// A value of -1 in max or min marks a missing channel. Blue and white get a range, a
			// progress and a visible panel only when both bounds are present, while red and green
			// are always set up.
			boolean hasWhite = maxValue.getW() != -1 && minValue.getW() != -1;
			boolean hasBlue = maxValue.getB() != -1 && minValue.getB() != -1;

			// Each bar's range is max minus min. For example, with max R 255 and min R 0 the red
			// bar runs 0–255.
			adv_red.setMax(maxValue.getR() - minValue.getR());
			adv_green.setMax(maxValue.getG() - minValue.getG());
			if (hasBlue) {
				adv_blue.setMax(maxValue.getB() - minValue.getB());
			}
			if (hasWhite) {
				adv_white.setMax(maxValue.getW() - minValue.getW());
			}

			adv_red.setProgress(currentValue.getR());
			adv_green.setProgress(currentValue.getG());
			if (hasBlue) {
				adv_blue.setProgress(currentValue.getB());
			}
			if (hasWhite) {
				adv_white.setProgress(currentValue.getW());
			}

			if (hasBlue) {
				panel_adv_blue.setVisibility(View.VISIBLE);
			} else {
				panel_adv_blue.setVisibility(View.GONE);
			}
			if (hasWhite) {
				panel_adv_white.setVisibility(View.VISIBLE);
			} else {
				panel_adv_white.setVisibility(View.GONE);
			}

			brightness_level.setMax(100);

			// The brightness bar is set only for RGB values; otherwise it keeps its previous
			// progress.
			if (currentValue.isRGB()) {
				brightness_level.setProgress((int) currentValue.getDimmingLevel(maxValue, minValue));
			}

			// For non-RGB values the colour is white, with alpha taken from the larger of the red
			// and green fractions of their ranges. For example, R 50 and G 20, each on a range of
			// 0–100, give max(0.5, 0.2) = 0.5 and alpha 127. When the value is off, 0 is sent.
			int color = currentValue.isRGB() ? currentValue.getColor(maxValue, minValue) : Color.argb((int) (255 * Math.max((float) (currentValue.getR() - minValue.getR()) / (maxValue.getR() - minValue.getR()), (float) (currentValue.getG() - minValue.getG()) / (maxValue.getG() - minValue.getG()))), 255, 255, 255);
			notifyObserver(new BaseDecorator.DefaultButtonColorDecorator(!currentValue.isOff(), currentValue.isOff() ? 0 : color));
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_rgb_mode) {
			// Each view is hidden unless its condition holds. The conditions use the activated
			// state from before the flip below, and the colour list also needs at least one item.
			VisibilityUtil.gone(ll_palette_mode).orVisibleIf(!v.isActivated());
			VisibilityUtil.gone(rv_colors_list).orVisibleIf(v.isActivated() && colorsAdapter.getItemCount()>0);
			VisibilityUtil.gone(ll_adv_mode).orVisibleIf(v.isActivated());

			// The optional red, green and bw views are shown only when the dimmer's value is RGB.
			// Layouts without them just produce an empty list.
			if (!v.isActivated()) {
				ArrayList<View> rgb_components_2hide = new ArrayList<>();
				View bw_txt = mView.findViewById(R.id.ll_advanced_mode_bw);
				if(bw_txt != null) {
					rgb_components_2hide.add(bw_txt);
				}
				View rg_green_txt = mView.findViewById(R.id.ll_advanced_mode_rg_green_text);
				if(rg_green_txt != null) {
					rgb_components_2hide.add(rg_green_txt);
				}
				View rg_greenBar = mView.findViewById(R.id.ll_advanced_mode_rg_green_colorview);
				if(rg_greenBar != null) {
					rgb_components_2hide.add(rg_greenBar);
				}
				View rg_redBar = mView.findViewById(R.id.ll_advanced_mode_rg_red_colorview);
				if(rg_redBar != null) {
					rgb_components_2hide.add(rg_redBar);
				}
				View rg_red_txt = mView.findViewById(R.id.ll_advanced_mode_rg_red_text);
				if(rg_red_txt != null) {
					rgb_components_2hide.add(rg_red_txt);
				}

				for(View v_tmp : rgb_components_2hide) {
					if(dimmerRgbw.getValue().isRGB()) {
						v_tmp.setVisibility(View.VISIBLE);
					} else {
						v_tmp.setVisibility(View.GONE);
					}
				}
			}

			v.setActivated(!v.isActivated());

		} else {

			// List entries carry their colour array, position and list type as view tags.
			int[] color = (int[]) v.getTag(R.id.TAG_COLOR_ID);
			int pos = (int) v.getTag(R.id.TAG_POSITION_ID);
			boolean isUtilitiesList = v.getTag(R.id.TAG_RGB_MEMORY_TYPE) == "utility";   // lista selezionata

			// The memory state is recorded for every instrument. The colour is sent only when the
			// clicked position differs from the adapter's selected item, so clicking the entry
			// that is already selected sends no new colour.
			for(Instrument i : OmoListPanel.getInstruments(mWidget)) {
				DimmerRgbw dimmerRgbw = (DimmerRgbw) ObjectStore.get().getObjectById(DimmerRgbw.class, Integer.parseInt(i.getValue()), ObjectStore.get().getSelectedAreaId());
				// notify the state to be memorized
				DimmerRgbw.setMemState(Integer.parseInt(i.getValue()), color[1]);
				if(!isUtilitiesList && colorsAdapter.getSelectedItem() != pos) {          // "colori" list
					dimmerRgbw.setColor(colorsAdapter.getColorAtPosition(pos), false);
				} else if(isUtilitiesList && utilitiesAdapter.getSelectedItem() != pos) { // "utility" list
					dimmerRgbw.setColor(utilitiesAdapter.getColorAtPosition(pos), false);
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags call ProtocolService.setLocked. The setProgress calls in initDimmerRGB
		// pass fromUser false and don't.
		if (fromUser) {
			ProtocolService.setLocked();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int id = seekBar.getId();
		// Each instrument's own current value is changed only in the channel of the released bar
		// and then converted with getRealValue.
		for (Instrument i : OmoListPanel.getInstruments(mWidget)) {
			DimmerRgbw dimmerRgbw = (DimmerRgbw) ObjectStore.get().getObjectById(DimmerRgbw.class, Integer.parseInt(i.getValue()), ObjectStore.get().getSelectedAreaId());
			RGBWvalue currentValue = dimmerRgbw.getPerc(dimmerRgbw.getValue());
			RGBWvalue maxValue = dimmerRgbw.getMax();
			RGBWvalue minValue = dimmerRgbw.getMin();
			RGBWvalue color = null;
			switch (id) {
				case R.id.sb_rgb_white:
					currentValue.setW(seekBar.getProgress());
					color = dimmerRgbw.getRealValue(currentValue);
					break;
				case R.id.sb_rgb_blue:
					currentValue.setB(seekBar.getProgress());
					color = dimmerRgbw.getRealValue(currentValue);
					break;
				case R.id.sb_rgb_green:
					currentValue.setG(seekBar.getProgress());
					color = dimmerRgbw.getRealValue(currentValue);
					break;
				case R.id.sb_rgb_red:
					currentValue.setR(seekBar.getProgress());
					color = dimmerRgbw.getRealValue(currentValue);
					break;
				case R.id.sb_rgb_brightness_level:
					// For RGB values the bar fraction, progress divided by max, goes to
					// setDimmingLevel.
					if (currentValue.isRGB()) {
						currentValue.setDimmingLevel((float) seekBar.getProgress() / seekBar.getMax(), maxValue, minValue);
						color = dimmerRgbw.getRealValue(currentValue);
					} else {
						// Otherwise the selected palette colour is scaled channel by channel, and
						// channels whose max is -1 stay -1. For example, progress 40 of 100 turns
						// a selected R of 200 into 80.
						RGBWvalue c = colorsAdapter.getSelectedColor();
						float percentage = (float) seekBar.getProgress() / (float) seekBar.getMax();
						color = new RGBWvalue((maxValue.getR() == -1) ? -1 : (int) (c.getR() * percentage), (maxValue.getG() == -1) ? -1 : (int) (c.getG() * percentage), (maxValue.getB() == -1) ? -1 : (int) (c.getB() * percentage), (maxValue.getW() == -1) ? -1 : (int) (c.getW() * percentage));
					}
					break;
			}
			dimmerRgbw.setColor(color, true);
		}
		// The display colour is recomputed from the field's dimmer, the widget's first instrument,
		// with the same formula as initDimmerRGB. When canDispayPalette is false, colour 0 is sent
		// with the on flag.
		RGBWvalue currentValue = dimmerRgbw.getPerc(dimmerRgbw.getValue());
		RGBWvalue maxValue = dimmerRgbw.getMax();
		RGBWvalue minValue = dimmerRgbw.getMin();
		int textColor;
		if(dimmerRgbw.canDispayPalette()) {
			textColor = (currentValue.isRGB()) ? currentValue.getColor(maxValue, minValue) : Color.argb((int) (255 * Math.max((float) (currentValue.getR() - minValue.getR()) / (maxValue.getR() - minValue.getR()), (float) (currentValue.getG() - minValue.getG()) / (maxValue.getG() - minValue.getG()))), 255, 255, 255);
			notifyObserver(new BaseDecorator.DefaultButtonColorDecorator(!currentValue.isOff(), textColor));
		} else {
			notifyObserver(new BaseDecorator.DefaultButtonColorDecorator(!currentValue.isOff(), 0));
		}
	}

	/**
	 * Refreshes both adapters from the dimmer. The utility list scrolls only for a selected index
	 * above 0. The colour list is hidden when empty and scrolls for an index above 0, or for index
	 * 0 under the V2 presentation; a negative index never scrolls.
	 */
	public void setupColorList(DimmerRgbw dimmer) {
		// set the values for the "utilities" list
		if (utilitiesAdapter != null) {
			utilitiesAdapter.setUpdate(dimmer);
			int selectedUtility = utilitiesAdapter.getSelectedItem();
			if (selectedUtility > 0) {
				rv_utilities_list.smoothScrollToPosition(selectedUtility);
			}
		}

		// set the values for the "colori" list
		colorsAdapter.setUpdate(dimmer);
		if (colorsAdapter.getItemCount() == 0) {
			rv_colors_list.setVisibility(View.GONE);
		}
		int selectedColor = colorsAdapter.getSelectedItem();

		if (selectedColor > 0 || (selectedColor >= 0 && ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2)) {
			rv_colors_list.smoothScrollToPosition(selectedColor);  // scroll the colors list to the selected element

		}

		// set rainbow image gradient
		if (iv_rainbow_image != null && dimmer.canDisplayRainbow()) {
			int[] rainbow = colorsAdapter.prepareRainbowArr();
			// A gradient needs at least two colours, so the rainbow background is set only when
			// the adapter returns two or more.
			if (rainbow.length > 1) {
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, rainbow);
				iv_rainbow_image.setBackground(gd);
			}
		}
	}
	@Override
	public void notifyObservers(Object object) {
		super.notifyObservers(object);
	}
}

/*
 * Builds a fancoil's fan-speed choices as rows in a given LinearLayout and sends the chosen speed
 * as a command. The constructor clears the container, prepareData fills dataList from the object's
 * write modes, and populateView inflates one clickable row per entry, marking the current one and
 * adding an icon. A click runs the callback first and then sends the row's value. If there are no
 * choices, the callback runs at once and no rows are built. The static calcVelSpeed separately
 * sets a status TextView's text and icon from the same speed fields.
 */
package it.obderix.sealux.helpers;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.YasObject;

import java.util.ArrayList;

public class FancoilVelInfoDialog implements View.OnClickListener {

	public static final String FAN_AUTO = "fan_auto";
	public static final String FAN_MANUAL = "fan_manual";

	private static final String AUTO = "auto";
	private static final String OFF = "off";

	/**
	 * Runs before every command sent from a click, and instead of showing rows when there is
	 * nothing to choose.
	 */
	private Runnable onItemClickListener;
	/**
	 * Holds "auto" first when present, then "off" and ascending decimal speeds, so rows follow
	 * this order.
	 */
	private ArrayList<String> dataList = new ArrayList<>();
	private YasObject dataObject;
	private Context context;

	public FancoilVelInfoDialog(Runnable onItemClickListener, Context context, LinearLayout container,
	                            YasObject dataObject) {
		this.onItemClickListener = onItemClickListener;
		this.context = context;
		this.dataObject = dataObject;

		// Earlier rows are dropped here, and populateView clears again before adding new ones.
		container.removeAllViews();
		container.requestFocus();

		prepareData();
		populateView(container);
	}

	/**
	 * With both modes writable, min 0, max 3 and step 1, the list becomes [auto, off, 1, 2, 3].
	 */
	private void prepareData() {
		FancoilExtended data = (FancoilExtended) dataObject;
		if (data.getModesWrite().contains(FAN_AUTO)) {
			dataList.add(AUTO);
		}
		if (data.getModesWrite().contains(FAN_MANUAL)) {
			int velMin = data.getMinSpeed();
			int velMax = data.getMaxSpeed();
			// Starting at the minimum makes the first manual entry "off", and max is included only
			// if min plus a whole number of steps reaches it.
			for (int i  = velMin; i <=velMax; i+=data.getStepSpeed()) {
				// The minimum speed is shown as "off"
				if (i == data.getMinSpeed()) {
					dataList.add(OFF);
				} else {
					dataList.add(Integer.toString(i));
				}
			}
		}

	}

	private void populateView(LinearLayout container) {
		container.removeAllViews();
		FancoilExtended data = (FancoilExtended) dataObject;
		// Callers get the callback in place of an empty list.
		if (dataList.isEmpty()) {
			onItemClickListener.run();
			return;
		}

		for (String listItem: dataList) {
			View view = LayoutInflater.from(context).inflate(R.layout.fancoil_dialog_list_item, container, false);
			TextView textView = (TextView) view.findViewById(R.id.tv_fancoil_dialog_list_name);
			// In auto working mode only the auto row is activated. Otherwise the row matching the
			// current speed is activated, with "off" standing for a speed equal to the minimum.
			if (data.getWorkingFlag().contains(FAN_AUTO)) {
				if (listItem.contentEquals(AUTO)) textView.setActivated(true);
			} else if (listItem.contentEquals(OFF) && data.getValueSpeed() == data.getMinSpeed()) {
				textView.setActivated(true);
			} else if (listItem.contentEquals(Integer.toString(data.getValueSpeed()))) {
				textView.setActivated(true);
			}
			if (listItem.contentEquals(AUTO)) {
				setVelocityIconLeft(textView, 0);
				textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			} else {
				// A maximum above 3 picks the five-step icon set, otherwise the three-step set. A
				// speed with no matching branch, such as 5 when min is 0 and max is 6, keeps no
				// icon and no prefix.
				if (data.getMaxSpeed() > 3) {
					if (listItem.contentEquals(OFF)) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_off_dravable);
					} else if (listItem.contentEquals(Integer.toString(data.getMinSpeed() + 1))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_1_dravable);
						// onClick strips the "VEL " prefix again before parsing the number.
						listItem = "VEL " + listItem;
					} else if (listItem.contentEquals(Integer.toString(data.getMinSpeed() + 2))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_2_dravable);
						listItem = "VEL " + listItem;
					} else if (listItem.contentEquals(Integer.toString(data.getMinSpeed() + 3))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_3_dravable);
						listItem = "VEL " + listItem;
					} else if (listItem.contentEquals(Integer.toString(data.getMinSpeed() + 4))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_4_drawable);
						listItem = "VEL " + listItem;
					} else if (listItem.contentEquals(Integer.toString(data.getMaxSpeed()))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_5_drawable);
						listItem = "VEL " + listItem;
					}
				} else {
					if (listItem.contentEquals(OFF)) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_off_3_drawable);
					} else if (listItem.contentEquals(Integer.toString(data.getMinSpeed() + 1))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_1_3_drawable);
						listItem = "VEL " + listItem;
					} else if (listItem.contentEquals(Integer.toString(data.getMinSpeed() + 2))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_2_3_drawable);
						listItem = "VEL " + listItem;
					} else if (listItem.contentEquals(Integer.toString(data.getMinSpeed() + 3))) {
						setVelocityIconLeft(textView, R.drawable.fan_speed_3_3_drawable);
						listItem = "VEL " + listItem;
					}
				}
			}
			// The text is set after any prefix is added, so onClick reads exactly what is shown.
			textView.setText(listItem);
			textView.setOnClickListener(this);

			container.addView(view);
		}
	}

	private void setVelocityIconLeft(@NonNull TextView view, @DrawableRes int drawableid) {
		view.setCompoundDrawablesWithIntrinsicBounds(drawableid, 0, 0, 0);
	}

	/**
	 * The value comes back from the row's text. "auto" sends the auto command with a null value,
	 * and "off" sends manual with 0. Any other text is parsed after removing "VEL ", so "VEL 2"
	 * sends 2.
	 */
	@Override
	public void onClick(View v) {
		FancoilExtended fancoil = (FancoilExtended) dataObject;
		String text = ((TextView)v).getText().toString();
		onItemClickListener.run();
		if (text.contentEquals(AUTO)) {
			fancoil.sendCommand(FAN_AUTO, FAN_AUTO, null);
		} else if (text.contentEquals(OFF)) {
			fancoil.sendCommand(FAN_MANUAL, FAN_MANUAL, 0);
		} else {
			fancoil.sendCommand(FAN_MANUAL, FAN_MANUAL, Integer.parseInt(text.replace("VEL ", "")));
		}

	}

	/**
	 * INVISIBLE keeps the view's layout space, unlike GONE. The state is read from getWorkingMask
	 * here, while the dialog rows use getWorkingFlag.
	 */
	public static void calcVelSpeed(TextView tvVelSpeed, FancoilExtended fancoil) {
		if (!fancoil.getModesWrite().contains(FAN_AUTO) &&
				!fancoil.getModesWrite().contains(FAN_MANUAL)) {
			tvVelSpeed.setVisibility(View.INVISIBLE);
			return;
		}
		tvVelSpeed.setVisibility(View.VISIBLE);

		String mode;
		int icon;
		int value;

		int maxVel = fancoil.getMaxSpeed();
		// This default icon stays when no speed branch below matches, including the "OFF" case.
		icon = maxVel > 3 ? R.mipmap.vent_1 : R.mipmap.icon_22a;

		if (fancoil.getWorkingMask().contains(FAN_AUTO)) {
			mode = "AUTO";
			value = fancoil.getValueSpeed();
			if (maxVel > 3) {
				// With min 0 and max 5, both this check and the max check give vent_6.
				if (value == fancoil.getMinSpeed() + 5) {
					icon = R.mipmap.vent_6;
				} else if (value == fancoil.getMinSpeed() + 1) {
					icon = R.mipmap.vent_2;
				} else if (value == fancoil.getMinSpeed() + 2) {
					icon = R.mipmap.vent_3;
				} else if (value == fancoil.getMinSpeed() + 3) {
					icon = R.mipmap.vent_4;
				} else if (value == fancoil.getMinSpeed() + 4) {
					icon = R.mipmap.vent_5;
				} else if (value == fancoil.getMaxSpeed()) {
					icon = R.mipmap.vent_6;
				}
			} else {
				if (value == fancoil.getMinSpeed() + 3) {
					icon = R.mipmap.icon_22d;
				} else if (value == fancoil.getMinSpeed() + 1) {
					icon = R.mipmap.icon_22b;
				} else if (value == fancoil.getMinSpeed() + 2) {
					icon = R.mipmap.icon_22c;
				}
			}
		} else {
			if (fancoil.getValueSpeed() == fancoil.getMinSpeed()) {
				mode = "OFF";
			} else {
				value = fancoil.getValueSpeed();
				if (maxVel > 3) {
					if (value == fancoil.getMinSpeed() + 5) {
						icon = R.mipmap.vent_6;
					} else if (value == fancoil.getMinSpeed() + 1) {
						icon = R.mipmap.vent_2;
					} else if (value == fancoil.getMinSpeed() + 2) {
						icon = R.mipmap.vent_3;
					} else if (value == fancoil.getMinSpeed() + 3) {
						icon = R.mipmap.vent_4;
					} else if (value == fancoil.getMinSpeed() + 4) {
						icon = R.mipmap.vent_5;
					} else if (value == fancoil.getMaxSpeed()) {
						icon = R.mipmap.vent_6;
					}
				} else {
					if (value == fancoil.getMinSpeed() + 3) {
						icon = R.mipmap.icon_22d;
					} else if (value == fancoil.getMinSpeed() + 1) {
						icon = R.mipmap.icon_22b;
					} else if (value == fancoil.getMinSpeed() + 2) {
						icon = R.mipmap.icon_22c;
					}
				}
				// 268435455 marks a speed value that is not available
				if (value == 268435455L) {
					mode = "N/A";
				} else {
					mode = "VEL " + Integer.toString(value);
				}
			}
		}
		tvVelSpeed.setText( mode);
		tvVelSpeed.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}
}

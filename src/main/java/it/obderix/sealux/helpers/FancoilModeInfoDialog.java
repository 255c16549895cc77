/*
 * Builds a list of selectable HVAC modes for a fancoil inside a given LinearLayout. The
 * constructor first collects modes from the fancoil's writable-modes string and its setpoint list,
 * reorders them, then inflates one row per mode and marks the fancoil's current mode as activated.
 * A tap runs the click callback and sends a mode command. Outside scenario mode, a long press
 * stores the mode as setpoint mode. When no mode is found, the click callback runs straight away
 * and no rows are added.
 */
package it.obderix.sealux.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.HVACMode;
import it.obderix.sealux.objects.YasObject;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class FancoilModeInfoDialog {

    private Runnable onItemClickListener;
    private Runnable onItemLongClickListener;
    private YasObject dataObject;
    private Context context;
    /**
     * Ensures at most one row is marked activated, even if a mode appears twice in data.
     */
    private boolean isSelected = false;
    private ArrayList<HVACMode> data = new ArrayList<>();

    public FancoilModeInfoDialog(Runnable onItemClickListener, Runnable onItemLongClickListener, Context context, LinearLayout container, YasObject dataObject) {
        this.onItemClickListener = onItemClickListener;
        this.onItemLongClickListener = onItemLongClickListener;
        this.context = context;
        this.dataObject = dataObject;
        prepareData();
        populateView(container);
    }

    private void prepareData() {
        FancoilExtended fancoilExtended = (FancoilExtended) dataObject;

        // CHRONO is offered only when the writable modes contain its command string
        // (case-insensitively) and chrono is active on the fancoil.
        if (StringUtils.containsIgnoreCase(fancoilExtended.getModesWrite(), HVACMode.CHRONO.getCmdString()) && fancoilExtended.isChronoActive())
            data.add(HVACMode.CHRONO);

        if (StringUtils.containsIgnoreCase(fancoilExtended.getModesWrite(), "hvac_mode")) {
            String setpoints[] = null;

            // Cooling setpoints win when both lists are non-empty; heating is used only when
            // cooling is empty or null.
            if(!TextUtils.isEmpty(fancoilExtended.getCoolingSetpoints()))
                setpoints = fancoilExtended.getCoolingSetpoints().split(";");
            else if(!TextUtils.isEmpty(fancoilExtended.getHeatingSetpoints()))
                setpoints = fancoilExtended.getHeatingSetpoints().split(";");

            if (setpoints != null && setpoints.length > 0)
                for (String setpointEntry : setpoints) {
                    // Each entry must contain a comma; the integer before the first comma is the
                    // mode id, e.g. "3,20" gives id 3. Unknown ids add UNDEFINED, and repeated ids
                    // add the same mode again.
                    HVACMode foundMode = getHVACById(Integer.valueOf(setpointEntry.substring(0, setpointEntry.indexOf(","))));
                    data.add(foundMode);
                }
        }

        additionalSort();
    }

    /**
     * Linear scan over every HVACMode, with UNDEFINED as the fallback when no id matches.
     */
    private HVACMode getHVACById(int id) {
        for (HVACMode mode : HVACMode.values())
            if (mode.getId() == id)
                return mode;
        return HVACMode.UNDEFINED;
    }

    /**
     * Swaps the two modes so STANDBY comes before ECONOMY, e.g. [CHRONO, ECONOMY, COMFORT,
     * STANDBY] becomes [CHRONO, STANDBY, COMFORT, ECONOMY]. Only first occurrences are considered,
     * and every other position stays put.
     */
    private void additionalSort() {
        int idxEconomy = data.indexOf(HVACMode.ECONOMY);
        int idxStandby = data.indexOf(HVACMode.STANDBY);
        if (idxEconomy != -1 && idxStandby != -1 && idxEconomy < idxStandby) {
            data.set(idxEconomy, HVACMode.STANDBY);
            data.set(idxStandby, HVACMode.ECONOMY);
        }
    }

    private void populateView(LinearLayout container) {
        // Old rows are cleared first so rows are not duplicated in the container.
        container.removeAllViews();
        if(!data.isEmpty()) {
            for (final HVACMode mode : data) {
                FancoilExtended fancoilExtended = (FancoilExtended) dataObject;
                View fancoilDialogListItem = LayoutInflater.from(context).inflate(R.layout.fancoil_dialog_list_item, container, false);
                TextView textView = fancoilDialogListItem.findViewById(R.id.tv_fancoil_dialog_list_name);
                // Only the first row whose id equals the fancoil's current HVAC mode is activated.
                if (!isSelected && fancoilExtended.getHvacMode() == mode.getId()) {
                    isSelected = true;
                    textView.setActivated(true);
                }
                textView.setCompoundDrawablesWithIntrinsicBounds(mode.getCalloutIconId(), 0, 0, 0);
                textView.setText(mode.getDescription());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(mode);
                    }
                });
                // Long press is wired only outside scenario mode, so in scenario mode rows respond
                // to taps only.
                if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            onLongItemClick(mode);
                            // Returning true consumes the long press, so the plain tap handler
                            // does not also fire.
                            return true;
                        }
                    });
                }
                container.addView(fancoilDialogListItem);
            }
        } else {
            // With no modes there is nothing to pick, so the caller is notified at once.
            onItemClickListener.run();
        }
    }

    private void onLongItemClick(HVACMode hvacMode) {
        // Ids of zero or below are ignored. Otherwise the setpoint mode is stored, then the click
        // callback runs before the long-click callback.
        if (hvacMode.getId() <= 0) return;
        ((FancoilExtended) dataObject).setSetpointMode(hvacMode.getId());
        onItemClickListener.run();
        onItemLongClickListener.run();
    }

    private void onItemClick(HVACMode hvacMode) {
        FancoilExtended fancoilExtended = (FancoilExtended) dataObject;
        // The callback runs before the command is sent. CHRONO sends "manual" as both name and
        // value; every other mode sends "hvac_mode;manual", each with the mode id.
        onItemClickListener.run();
        if(hvacMode == HVACMode.CHRONO) fancoilExtended.sendCommand("manual".toLowerCase(), "manual".toLowerCase(), hvacMode.getId());
        else fancoilExtended.sendCommand("hvac_mode;manual".toLowerCase(),
                "hvac_mode;manual".toLowerCase(), hvacMode.getId());
    }
}

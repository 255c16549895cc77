/*
 * Turns a caller-supplied container view into a humidity info panel for a fancoil. The constructor
 * wires the click handler and fills the info text at once, so the YasObject must be a
 * FancoilExtended or the cast in populateView throws ClassCastException. show and hide only toggle
 * visibility; hide uses GONE, so the hidden panel takes no layout space.
 */
package it.obderix.sealux.helpers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import it.obderix.arca.R;
import it.obderix.sealux.objects.FancoilExtended;
import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.utils.FancoilExtendedUtils;

public class FancoilHumidityInfoDialog {

    private Context context;
    private YasObject dataObject;
    private View container;
    private Runnable onDialogClicked;

    public FancoilHumidityInfoDialog(Context context, View container, YasObject dataObject, Runnable onDialogClicked) {
        this.context = context;
        this.dataObject = dataObject;
        this.container = container;
        this.onDialogClicked = onDialogClicked;
        populateView();
    }

    private void populateView() {
        container.setOnClickListener((v) -> {
            // A null callback makes taps on the panel a no-op.
            if(onDialogClicked == null) return;
            onDialogClicked.run();
        });
        TextView tvInfo = container.findViewById(R.id.tv_humidity_info);
        FancoilExtended fancoilExtended = (FancoilExtended) dataObject;
        // The text comes from the fancoil's weighted temperature, formatted into the dialog's
        // string resource.
        FancoilExtendedUtils.setTempFormatted(context, tvInfo, R.string.fancoil_humidity_info_dialog, fancoilExtended.getWeightTemp());
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }
}

/*
 * Runs a power toggle for an AV terminal. The constructor asks the protocol service for the
 * terminal's info. decorate picks the on or off icon from the terminal's power state and installs
 * the click handler. A click on an "off" terminal sends the power-on link message, shows a waiting
 * popup and runs the power-on macro, and a click on an "on" terminal does the reverse. The popup's
 * completion Runnable clears the terminal's connection error, posts a top panel refresh and
 * dismisses the popup, so mPopupWindow is shared by that Runnable and onDestroy.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.refresher.TopPanelRefreshEvent;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.PowerUtils;

import org.json.JSONException;

public class PowerButtonDecorator extends BaseDecorator {

    private static final String TAG = "PowerButtonDecorator";
    /**
     * Field initializers run after the BaseDecorator constructor returns, so the settings are
     * readable here, and the value is already set when the constructor body calls getAVTid(); -1
     * means the setting is absent.
     */
    private int mAvTerminalID = getSettingsInt("avTerminal");

    private PopupWindow mPopupWindow;

    public PowerButtonDecorator(View view, Widget widget) {
        super(view, widget);

        // The reply is not handled here: decorate and the click handler read the terminal from
        // ObjectStore, so until it is stored the icon falls back to "icon-off".
        ProtocolService.sendCommand(null, new PCmdAVTerminalGetInfo(getAVTid()));
    }

    @Override
    public View decorate() {
        super.decorate();

        decoratePowerWidget();
        // The icon is set before the listener, and both read the same terminal from ObjectStore at
        // call time.
        setPowerListener();

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting the field to null also makes a late completion Runnable skip its own dismiss.
        if (mPopupWindow != null)
            mPopupWindow.dismiss();

        mPopupWindow = null;
    }

    private void setPowerListener() {
        // With empty settings no listener is installed, so a click does nothing.
        if (settingsJO.length() > 0) {

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AVTerminal avt = getAvTerminal();
                    // A click on an unknown terminal is ignored. A power value other than "off"
                    // or "on" (in any case) also does nothing.
                    if (avt != null) {
                        if (avt.getPower().toLowerCase().contentEquals("off"))
                            processPowerOn();
                        else if (avt.getPower().toLowerCase().contentEquals("on"))
                            processPowerOff();
                    }
                }
            });
        }
    }

    private void processPowerOn() {

        handleLinkMessage("linkPowerOn");

        // The Runnable is the completion callback handed to PowerUtils; the returned popup is kept
        // so that callback or onDestroy can close it.
        mPopupWindow = PowerUtils.prepareAndShowAlertDialog(mView, mView.getContext(), settingsJO.toString(), "waitingOnPowerOn", new Runnable() {
            @Override
            public void run() {
                // Unlike getAvTerminal, this lookup also uses the selected area id; only the
                // power-on path resets the status to "unknown", while power-off only clears the
                // connection error.
                AVTerminal av = ObjectStore.get().getAVTerminalByAreaId(getAVTid(), ObjectStore.get().getSelectedAreaId());
                if (av != null) {
                    av.setStatus("unknown");
                    av.resetConnError();
                }
                refreshTopPanel();
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();

                mPopupWindow = null;
            }
        });

        // The macro runs after the waiting popup is already shown.
        processMacro("power-on-action");
    }

    private void processPowerOff() {

        handleLinkMessage("linkPowerOff");

        mPopupWindow = PowerUtils.prepareAndShowAlertDialog(mView, mView.getContext(), settingsJO.toString(), "waitingOnPowerOff", new Runnable() {
            @Override
            public void run() {
                AVTerminal av = ObjectStore.get().getAVTerminalByAreaId(getAVTid(), ObjectStore.get().getSelectedAreaId());
                if (av != null) {
                    av.resetConnError();
                }
                refreshTopPanel();
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();

                mPopupWindow = null;
            }
        });

        processMacro("power-off-action");
    }

    private void refreshTopPanel() {
        TopPanelRefreshEvent tpre = new TopPanelRefreshEvent();
        EventBus.getDefault().post(tpre);
    }

    private AVTerminal getAvTerminal() {
        return ObjectStore.get().getAVTerminalById(getAVTid());
    }

    private void decoratePowerWidget() {
        String url;
        AVTerminal avt = getAvTerminal();

        if (avt != null) {
            // "on" in any case, for example "ON", gives "icon-on". "off", any other value and a
            // missing terminal all give "icon-off".
            if (avt.getPower().toLowerCase().contentEquals("on"))
                url = "icon-on";
            else if (avt.getPower().toLowerCase().contentEquals("off"))
                url = "icon-off";
            else
                url = "icon-off";
        } else {
            url = "icon-off";
        }

        SimpleDraweeView backgroundImage = (SimpleDraweeView) mView.findViewById(R.id.backgroundImage);
        backgroundImage.setImageURI(getLinkFromSettings(url));
    }

    /**
     * settingsJO.getString throws JSONException when the key is missing, so a missing icon key
     * yields an empty link.
     */
    private String getLinkFromSettings(String field_name) {
        try {
            return LinkUtil.getLink(settingsJO.getString(field_name), "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getAVTid() {
        // -1 falls back to the terminal currently selected in preferences, so the widget follows
        // that selection.
        if (mAvTerminalID == -1)
            return PreferenceUtil.getSelectedAVTerminalId();

        return mAvTerminalID;
    }
}

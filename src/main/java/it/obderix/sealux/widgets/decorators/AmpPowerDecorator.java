/*
 * Drives a power toggle for an AV terminal. The view shows on or off images according to the
 * terminal's reported power, and a tap sends the matching power action. The constructor reads the
 * zone, terminal and icon settings and binds the text label. It also requests a translated label
 * and sends a PCmdAVTerminalGetInfo command for the resolved terminal. Both decorate and onClick
 * look the terminal up in ObjectStore at call time, so they reflect whatever state the store holds
 * then.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.Drawable;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.views.ExactFitTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmpPowerDecorator extends BaseDecorator implements View.OnClickListener {
    private static Logger Log = LoggerFactory.getLogger(AmpPowerDecorator.class.getSimpleName());
    private int mZoneID, mAvTerminalID;
    private ExactFitTextView mLabel;
    /**
     * Optional image settings. When one is null, the matching default background is kept and the
     * text label stays visible in white.
     */
    private String mIconOn = null, mIconOff = null;

    private static void DEBUG(String text) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(text);
        }
    }

    private static void ERROR(String text) {
        Log.error(text);
    }

    private static void ERROR(String text, Throwable ex) {
        Log.error(text, ex);
    }

    public AmpPowerDecorator(View v, Widget w) {
        super(v, w);
        OmoListPanel.getInstrument(mWidget);
        mZoneID = getSettingsInt("zone");
        mAvTerminalID = getSettingsInt("avTerminal");
        mIconOn = getSettingsString("icon-on");
        mIconOff = getSettingsString("icon-off");
        // Must run before the translation request, because the callback writes into mLabel.
        initView();
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String translation) {
                mLabel.setText(translation);
            }
        });
        // Sent once at construction, for the terminal id resolved at that moment.
        ProtocolService.sendCommand(null, new PCmdAVTerminalGetInfo(getAVTid()));
    }

    @Override
    public View decorate() {
        View result = super.decorate();

        try {
            ExactFitTextView buttonText = (ExactFitTextView) mView.findViewById(R.id.button_text);
            AVTerminal terminal = getAvTerminal();
            // Power is compared case-insensitively with "on", and a missing terminal counts as
            // off.
            boolean onCurrentSource = terminal != null && terminal.getPower().toLowerCase().contentEquals("on");
            if (onCurrentSource){
                // The default background is set first and then replaced by the custom icon when
                // one is configured. The text label is hidden whenever a custom icon takes its
                // place.
                setBackgroundImage(mView.getResources().getDrawable(R.mipmap.menutop_ico_no_txt_on));
                if (mIconOn != null){
                    setBackgroundImage(mIconOn);
                    buttonText.setVisibility(View.GONE);
                }else{
                    buttonText.setVisibility(View.VISIBLE);
                    buttonText.setTextColor(buttonText.getResources().getColor(R.color.bianco));
                }
            } else {
                setBackgroundImage(mView.getResources().getDrawable(R.mipmap.menutop_ico_no_txt));
                if (mIconOff != null){
                    buttonText.setVisibility(View.GONE);
                    setBackgroundImage(mIconOff);
                } else{
                    buttonText.setVisibility(View.VISIBLE);
                    buttonText.setTextColor(buttonText.getResources().getColor(R.color.bianco));
                }
            }
        } catch (Throwable ex) {
            ERROR("Exception on decorate AmpSourceDecorator", ex);
        }

        return result;
    }

    /**
     * The generic display image is used while the real image is not yet available.
     */
    @Override
    protected Drawable getPlaceholderImage(){
        return mView.getResources().getDrawable(R.mipmap.handcrafted_pulsanti_display);
    }

    public void initView() {
        mLabel = (ExactFitTextView) mView.findViewById(R.id.button_text);
        setupTextLabel(mLabel);
    }

    public int getZoneID() {
        return mZoneID;
    }

    private AVTerminal getAvTerminal() {
        return ObjectStore.get().getAVTerminalById(getAVTid());
    }

    // -1 means the terminal currently selected in preferences
    public int getAVTid(){
        // Evaluated on every call rather than cached at construction.
        return mAvTerminalID == -1 ? PreferenceUtil.getSelectedAVTerminalId() : mAvTerminalID;
    }

    /**
     * A custom message is handled exactly like a tap on the widget.
     */
    @Override
    protected void handleCustomMessage() {
        onClick(mView);
    }

    @Override
    public void onClick(View v) {
        // With no terminal in the store the tap does nothing. Otherwise the action sent is the
        // opposite of the current power; for example, a power of "ON" sends "power-off-action".
        AVTerminal terminal = getAvTerminal();
        if (terminal != null) {
            boolean on = terminal.getPower().toLowerCase().contentEquals("on");
            if (on) {
                handleActionMessage("power-off-action");
            } else {
                handleActionMessage("power-on-action");
            }
        }
    }

}

/*
 * Draws a mute toggle button for a zone. The on or off look follows a local mute flag: a
 * configured icon replaces the default mipmap and hides the text, and without one the white text
 * stays visible. Each link message flips the flag and redraws the button. It also gives out the
 * zone id and the AV terminal id, and the terminal id falls back to the preference-selected
 * terminal when the setting is -1.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.views.ExactFitTextView;

public class MuteDecorator extends BaseDecorator {
    private static final String TAG = "MuteDecorator";
    private SimpleDraweeView backgroundImage;

    private int zoneID = -1;
    /**
     * Starts false and changes only through setMute or handleLinkMessage.
     */
    private boolean isMute = false;

    private String mIconOn;
    private String mIconOff;
    private int mAvTerminalID;

    public MuteDecorator(View view, Widget widget) {
        super(view, widget);
        zoneID = getSettingsInt("zone");
        // getAVTid treats -1 here as "not configured".
        mAvTerminalID = getSettingsInt("avTerminal");
        initView();
    }

    private void initView() {
        mIconOn  = getSettingsString("icon-on");
        mIconOff = getSettingsString("icon-off");
    }

    @Override
    public View decorate() {
        super.decorate();
        // The layout must contain button_text, because both branches dereference it.
        ExactFitTextView buttonText = (ExactFitTextView) mView.findViewById(R.id.button_text);
        if (isMute) {
            // The default mipmap is set first, so a configured icon, when present, replaces it.
            setBackgroundImage(mView.getResources().getDrawable(R.mipmap.menutop_ico_no_txt_on));
            if (mIconOn != null) {
                buttonText.setVisibility(View.GONE);
                setBackgroundImage(mIconOn);
            } else {
                buttonText.setVisibility(View.VISIBLE);
                buttonText.setTextColor(buttonText.getResources().getColor(R.color.bianco));
            }
        } else {
            setBackgroundImage(mView.getResources().getDrawable(R.mipmap.menutop_ico_no_txt));
            if (mIconOff != null) {
                buttonText.setVisibility(View.GONE);
                setBackgroundImage(mIconOff);
            } else {
                buttonText.setVisibility(View.VISIBLE);
                buttonText.setTextColor(buttonText.getResources().getColor(R.color.bianco));
            }
        }
        return mView;
    }

    @Override
    protected Drawable getPlaceholderImage() {
        return null;
    }

    @Override
    protected void handleLinkMessage(String link) {
        super.handleLinkMessage(link);
        // Each link message toggles the flag: false becomes true, and the next one makes it false
        // again.
        setMute(!isMute);
    }

    public void setMute(boolean mute) {
        this.isMute = mute;
        // Redraws at once so the icon matches the new flag.
        decorate();
    }

    @Override
    protected void handleActionMessage( String action ) {
        super.handleActionMessage(action);
    }

    public int getZoneID() {
        return zoneID;
    }
    public int getAVTid() {
        // -1 falls back to the terminal chosen in preferences.
        if (mAvTerminalID == -1)
            return PreferenceUtil.getSelectedAVTerminalId();
        else
            return mAvTerminalID;
    }
}

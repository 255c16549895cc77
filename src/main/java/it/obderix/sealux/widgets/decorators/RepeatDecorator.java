/*
 * Shows the audio repeat mode of an AV terminal as the widget's background. decorate reads the
 * terminal from ObjectStore. While it is playing, the "off", "track" or "list" repeat value picks
 * either the configured icon or a built-in mipmap. A terminal that is not playing, or a missing
 * terminal, resets the background. handleCustomMessage sends the action that matches the mode seen
 * by the last decorate.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.Drawable;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.storage.PreferenceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepeatDecorator extends BaseDecorator{
    private static Logger Log = LoggerFactory.getLogger(RepeatDecorator.class.getSimpleName());
    /**
     * Any icon setting may be null, in which case decorate uses the matching built-in mipmap.
     */
    private String mIconList = getSettingsString("icon-list");
    private String mIconTrack = getSettingsString("icon-track");
    private String mIconOff = getSettingsString("icon-off");
    private int mAvTerminalID = getSettingsInt("avTerminal");

    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(msg);
    }

    private static void ERROR(String msg) {
            Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
            Log.error(msg, e);
    }

    public RepeatDecorator(View view, Widget widget) {
        super(view, widget);
        initView();
    }

    public void initView() {
    }

    @Override
    public View decorate(){
        View view = super.decorate();
        // The terminal is kept so handleCustomMessage acts on the same one this decorate used.
        mAvTerminal= getAvTerminal();
        if(mAvTerminal!=null) {
            try{
            String playingState = mAvTerminal.getGetplaying();
            // Only text equal to "true", ignoring case, counts as playing; null, empty or any
            // other text resets the background.
            if(playingState!=null && !playingState.isEmpty() && Boolean.parseBoolean(playingState.toLowerCase())) {

                // A repeat value other than the three known ones leaves the background unchanged;
                // a null value throws here and ends up in the catch below.
                if (mAvTerminal.getAudiorepeat().equals("off")) {
                    if (mIconOff != null) setBackgroundImage(mIconOff);
                    else
                        setBackgroundImage(mView.getResources().getDrawable(R.mipmap.browseav_repeat_off));
                } else if (mAvTerminal.getAudiorepeat().equals("track")) {
                    if (mIconTrack != null) setBackgroundImage(mIconTrack);
                    else
                        setBackgroundImage(mView.getResources().getDrawable(R.mipmap.browseav_repeat_track));
                } else if (mAvTerminal.getAudiorepeat().equals("list")) {
                    if (mIconList != null) setBackgroundImage(mIconList);
                    else
                        setBackgroundImage(mView.getResources().getDrawable(R.mipmap.browseav_repeat_list));
                }
            }else {
                resetBackgroundImage();
            }
            }  catch (Throwable e) {
                ERROR("Exception on decorate AmpSourceDecorator", e);
            }
        } else {
            resetBackgroundImage();
        }
        return view;
    }


    @Override
    protected void prepareWidgetLabel() {
    }

    @Override
    protected Drawable getPlaceholderImage() {
        return mView.getResources().getDrawable(R.mipmap.browseav_repeat_off);
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();

        if(mAvTerminal!=null) {
            // The constant-first equals comparisons accept a null repeat value and then send no
            // action; for example, mode "track" sends "track-action".
            if ("off".equals(mAvTerminal.getAudiorepeat())) {
                handleActionMessage("off-action");
            } else if ("track".equals(mAvTerminal.getAudiorepeat()))
                handleActionMessage("track-action");
            else if ("list".equals(mAvTerminal.getAudiorepeat()))
                handleActionMessage("list-action");
        }
    }

    private AVTerminal getAvTerminal() {
        return ObjectStore.get().getAVTerminalById(getAVTid());
    }

    public int getAVTid() {
        // -1 means no terminal is configured, so the one selected in preferences is used.
        if (mAvTerminalID == -1)
            return PreferenceUtil.getSelectedAVTerminalId();

        return mAvTerminalID;
    }
}

/*
 * Draws a now-playing button for an AV terminal. decorate() looks up the terminal again each time,
 * using the configured id or the preference-selected one when the id is -1. When the terminal's
 * now-playing flag is set, it shows an icon chosen by media type (local DVD, local CD or generic)
 * and refreshes an open popup. When the flag is off or the terminal is missing, it dismisses the
 * popup and resets the image. Tapping the image while the terminal reports playing opens an audio
 * or video popup at the bottom.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import it.obderix.arca.R;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.popups.NowPlayingAudioPopup;
import it.obderix.sealux.helpers.popups.NowPlayingPopup;
import it.obderix.sealux.helpers.popups.NowPlayingVideoPopup;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.storage.PreferenceUtil;

public class NowPlayingDecorator extends BaseDecorator {

    private String mLocalCD;
    private String mLocalDVD;
    private String mNowPlaying;

    private PopupWindow mPopupWindow;

    private NowPlayingPopup mDialog;

    private int mAvTerminalID;

    public NowPlayingDecorator(final View view, final Widget widget) {
        super(view, widget);
        // Stays null until the first decorate(), so taps before that do nothing.
        mAvTerminal = null;
        mLocalCD = getSettingsString("localcd");
        mLocalDVD = getSettingsString("localdvd");
        mNowPlaying = getSettingsString("icon-nowplaying");
        mAvTerminalID = getSettingsInt("avTerminal");

        mView.findViewById(R.id.backgroundImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAvTerminal == null) return;

                // Playing is detected by the text "True" inside the terminal's playing string. A
                // media type of exactly "audio" opens the audio popup, and any other type opens
                // the video popup.
                if (mAvTerminal.getGetplaying().contains("True")) {
                    if (mAvTerminal.getMedia_type().equals("audio")) { // audio
                        mDialog = NowPlayingAudioPopup.newInstance(mAvTerminal);
                    } else {
                        mDialog = NowPlayingVideoPopup.newInstance(mAvTerminal);
                    }

                    // The popup spans the full width and is as tall as its content.
                    mPopupWindow = new PopupWindow(
                            mDialog.createView(mView.getContext()),
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    // Refreshes the popup's content right after its view is created.
                    mDialog.update();

                    // With a background drawable, outside touches and focus enabled, a tap outside
                    // closes the popup.
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mPopupWindow.dismiss();
                        }
                    });

                }
            }
        });
    }

    @Override
    public View decorate() {
        super.decorate();

        // Looked up on every decorate so the icon follows the terminal's current state in the
        // store.
        mAvTerminal = getAvTerminal();

        populateNowPlaying();

        return mView;
    }

    private void populateNowPlaying() {
        if (mAvTerminal != null) {
            String media_type = mAvTerminal.getMedia_type();
            if (mAvTerminal.isNowPlayingVisible()) {
                // The mipmap default is set first. A configured icon for that media type then
                // replaces it.
                if (media_type != null && !TextUtils.isEmpty(media_type) && media_type.contentEquals("localdvd")) {
                    setBackgroundImage(mView.getResources().getDrawable(R.mipmap.local_dvd));
                    setBackgroundImage(mLocalDVD);
                } else if (media_type != null && !TextUtils.isEmpty(media_type) && media_type.contentEquals("localcd")) {
                    setBackgroundImage(mView.getResources().getDrawable(R.mipmap.local_dvd));
                    setBackgroundImage(mLocalCD);
                } else {
                    setBackgroundImage(mView.getResources().getDrawable(R.mipmap.now_playing));
                    setBackgroundImage(mNowPlaying);
                }

                // A popup that is already open is updated in place rather than recreated.
                if (mPopupWindow!=null && mPopupWindow.isShowing()){
                    mDialog.update();
                }

            } else {
                // A popup cannot stay open once now-playing is hidden or the terminal is gone.
                if (mPopupWindow!=null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
                resetBackgroundImage();
            }
        }else{
            if (mPopupWindow!=null && mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
            }
            resetBackgroundImage();
        }
    }

    @Override
    protected Drawable getPlaceholderImage() {
        return null;
    }

    private AVTerminal getAvTerminal() {
        return ObjectStore.get().getAVTerminalById(getAVTid());
    }

    public int getAVTid() {
        // -1 falls back to the terminal chosen in preferences.
        if (mAvTerminalID == -1)
            return PreferenceUtil.getSelectedAVTerminalId();
        else
            return mAvTerminalID;
    }
}

/*
 * Plays the system default sound of a given RingtoneManager type when the sound preference is on,
 * and schedules a stop 4000 ms later on the app's normal-priority handler. mRingtone holds the
 * sound started most recently, and a request that arrives while that sound is still playing is
 * dropped, so a new request does not start over one still playing. init and deinit do nothing.
 */
package it.obderix.sealux.helpers.ringtonemanager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.storage.PreferenceUtil;

public class SoundManager implements ArcaManager {
    private Context mContext;

    /**
     * Ringtone started last; the delayed stop resets it to null only if no later request has
     * replaced it.
     */
    private Ringtone mRingtone = null;


    public SoundManager(Context context) {
        this.mContext = context;
    }

    public void playRingTone(int ringtoneType){
        try{
            if (!PreferenceUtil.isSoundOn())
            {
                return;
            }
            Uri ringtoneUri = RingtoneManager.getDefaultUri(ringtoneType);
            // If the last ringtone is still playing, this request is ignored rather than
            // restarting or overlapping it.
            if (mRingtone != null)
            {
                if (mRingtone.isPlaying())
                {
                    return;
                }
            }
            mRingtone = RingtoneManager.getRingtone(mContext.getApplicationContext(), ringtoneUri);
            mRingtone.play();
            // Captured locally because the delayed task must stop the exact ringtone started here,
            // even if a later call has since replaced mRingtone.
            final Ringtone ringtone = mRingtone;

            // stop the ringtone after a few seconds
            ArcaApp.get().getNormalPriorityHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the ringtone this request started, and clears the field only if that
                    // ringtone is still the current one.
                    if (ringtone != null)
                    {
                        ringtone.stop();
                    }
                    if (mRingtone == ringtone)
                    {
                        mRingtone = null;
                    }
                }
            },4000);



        } catch (Exception ex){
            // Any exception is only printed; the caller gets no signal that nothing played.
            ex.printStackTrace();
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void deinit() {

    }
}

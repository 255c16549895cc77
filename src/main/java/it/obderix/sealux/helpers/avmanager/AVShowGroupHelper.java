/*
 * Adds episode playback to show-group helpers and leaves season and episode lookup to subclasses.
 * Each playEpisode overload first reads the selected AV terminal from ObjectStore and may post an
 * AvTerminalDisconnected event. It then sends a protocol command to that terminal id even when no
 * terminal object was found. The callback overload asks the terminal for a resume point and
 * returns it asynchronously. The String overloads send the play command at once, with a given
 * start point or with null.
 */
package it.obderix.sealux.helpers.avmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.panels.browse_av.avpanel.listeners.OnResumePtResponse;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetResumePoint;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlay;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AVShowGroupHelper extends AVGroupHandler {

	private static Logger Log = LoggerFactory.getLogger(AVShowGroupHelper.class
			.getSimpleName());

	private static void DEBUG(String msg) {
		Log.debug(msg);
	}

	@SuppressWarnings("unused")
	private static void ERROR(String msg) {
		Log.error(msg);
	}

	@SuppressWarnings("unused")
	private static void ERROR(String msg, Throwable err) {
		Log.error(msg, err);
	}

	public AVShowGroupHelper(int groupId, boolean isPlex) {
		super(groupId, isPlex);

	}

	public abstract SeasonShow getSeason(String mSeasonId);

	public abstract EpisodeShow getEpisode(String mEpisodeId);

	public abstract EpisodeShow getCurrentPlayingEpisode(String mCurrentSongId);

	/**
	 * Sends a resume-point query for the episode. The ResultReceiver is bound to a Handler created
	 * here, so the callback runs on the calling thread's Looper, and that thread must have one. If
	 * the reply bundle has no "commands" list, the method just returns and mCallback is never
	 * called.
	 */
	public void playEpisode(final String mEpisodeId,
			final OnResumePtResponse mCallback) {
		AVTerminal temp = ObjectStore.get().getAVTerminalById(
				ObjectStore.get().getSelectedAVTerminal());
		// With no matching terminal the event is always posted. Otherwise the acknowledged flag is
		// reset first, and canNotifyAVDisconnected decides whether to post.
		if (temp != null) {
			temp.setAckedAVDisconnected(false);
			if (temp.canNotifyAVDisconnected()) {
				EventBus.getDefault().post(new AvTerminalDisconnected());
			}
		} else {
			EventBus.getDefault().post(new AvTerminalDisconnected());
		}
		PCmdAVTerminalGetResumePoint cmd = new PCmdAVTerminalGetResumePoint(
				ObjectStore.get().getSelectedAVTerminal(),
				"episode", mEpisodeId);
		ProtocolService.sendCommand(new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

                ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");

                if (commands == null) {
                    if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
                        DEBUG("onReceiveResult(): empty commands");
                    }
                    return;
                }

                // Only the first returned command carries the resume point
                String startInfo = null;
                Iterator<ProtocolCommand> iterator = commands.iterator();
                // startInfo stays null when the list is empty or its first element is not a
                // resume-point command, and that null is still passed to the callback.
                if (iterator.hasNext()) {
                    ProtocolCommand command = iterator.next();
                    if (command instanceof PCmdAVTerminalGetResumePoint) {
                        startInfo = ((PCmdAVTerminalGetResumePoint) command)._getStartinfo();
                    }
                }

                mCallback.onResumePtReceived(startInfo);

            }
        },cmd);
    }

    public void playEpisode(final String mEpisodeId, final String startInfo) {

        AVTerminal temp = ObjectStore.get().getAVTerminalById(ObjectStore.get().getSelectedAVTerminal());

        if (temp != null) {
            temp.setAckedAVDisconnected(false);
            if (temp.canNotifyAVDisconnected()) {
                EventBus.getDefault().post(new AvTerminalDisconnected());
            }
        }
        else {
            EventBus.getDefault().post(new AvTerminalDisconnected());
        }


        ProtocolService.sendCommand(null,new PCmdAVTerminalSetPlay(ObjectStore.get().getSelectedAVTerminal(),
                "episode","5",mEpisodeId,startInfo));

    }

    /**
     * The cast selects the String overload; a bare null would match both two-argument overloads
     * and would not compile.
     */
    public void playEpisode(final String mEpisodeId) {
        playEpisode(mEpisodeId,(String)null);
    }

}

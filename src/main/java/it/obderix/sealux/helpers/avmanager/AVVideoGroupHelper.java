/*
 * Adds movie playback to video-group helpers and leaves movie lookup to subclasses. Each playMovie
 * variant reads the selected AV terminal from ObjectStore and may post AvTerminalDisconnected. It
 * then sends a "video" command to that terminal id whether or not the terminal was found. The
 * callback variant queries a resume point and reports it asynchronously. The other two send a play
 * command straight away, with a supplied start point or with null.
 */
package it.obderix.sealux.helpers.avmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.helpers.avmanager.groups.plex.MovieVideoPlexGroupHelper;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.panels.browse_av.avpanel.listeners.OnResumePtResponse;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetResumePoint;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlay;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AVVideoGroupHelper extends AVGroupHandler {

	private static Logger Log = LoggerFactory
			.getLogger(MovieVideoPlexGroupHelper.class.getSimpleName());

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

	public AVVideoGroupHelper(int groupId, boolean isPlex) {
		super(groupId, isPlex);

	}

	public abstract Movie getMovie(String objectId);

	public abstract Movie getCurrentPlayingMovie(String id);

	/**
	 * The reply comes through a ResultReceiver bound to a Handler created here, so onReceiveResult
	 * runs on the calling thread's Looper, and that Looper must exist. If the reply bundle carries
	 * no "commands" list, the method returns and mCallback is never called.
	 */
	public void playMovie(final String movieId, final OnResumePtResponse mCallback) {
		AVTerminal temp = ObjectStore.get().getAVTerminalById(
				ObjectStore.get().getSelectedAVTerminal());
		// A missing terminal always triggers the event. A found one has its acknowledged flag
		// cleared before canNotifyAVDisconnected decides whether to post.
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
				"video", movieId);
		ProtocolService.sendCommand(new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				ArrayList<ProtocolCommand> commands = resultData
						.getParcelableArrayList("commands");
				if (commands == null) {

					if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
						DEBUG("onReceiveResult(): empty commands");
					}
					return;
				}
				// Only the first returned command carries the resume point
				String startInfo = null;
				Iterator<ProtocolCommand> iterator = commands.iterator();
				// An empty list, or a first element of another type, leaves startInfo null, and
				// that null is still forwarded to the callback.
				if (iterator.hasNext()) {
					ProtocolCommand mCmd = iterator.next();
					if (mCmd instanceof PCmdAVTerminalGetResumePoint) {
						startInfo = ((PCmdAVTerminalGetResumePoint) mCmd)
								._getStartinfo();
					}	
				}
				mCallback.onResumePtReceived(startInfo);
			}
		}, cmd);
	}

    /**
     * Takes the same kind of String that the callback variant delivers and passes it, null
     * included, into PCmdAVTerminalSetPlay.
     */
    public void playMovie(final String movieId, final String startInfo) {

        AVTerminal temp = ObjectStore.get().getAVTerminalById(ObjectStore.get().getSelectedAVTerminal());
        if(temp != null){
            temp.setAckedAVDisconnected(false);
            if(temp.canNotifyAVDisconnected()){
                EventBus.getDefault().post(new AvTerminalDisconnected());
            }
        }
        else {
            EventBus.getDefault().post(new AvTerminalDisconnected());
        }

        ProtocolService.sendCommand(null,
                new PCmdAVTerminalSetPlay(ObjectStore.get().getSelectedAVTerminal(), "video",
                        "5", movieId, startInfo));
    }

	/**
	 * Behaves like playMovie(movieId, (String) null): the same terminal check, then a play command
	 * with a null start point.
	 */
	public void playMovie(final String movieId) {
		AVTerminal temp = ObjectStore.get().getAVTerminalById(
				ObjectStore.get().getSelectedAVTerminal());
		if (temp != null) {
			temp.setAckedAVDisconnected(false);
			if (temp != null && temp.canNotifyAVDisconnected()) {
				EventBus.getDefault().post(new AvTerminalDisconnected());
			}
		} else {
			EventBus.getDefault().post(new AvTerminalDisconnected());
		}

		ProtocolService
				.sendCommand(
						null,
						new PCmdAVTerminalSetPlay(ObjectStore.get()
								.getSelectedAVTerminal(), "video",
								"5", movieId, null));
	}
}

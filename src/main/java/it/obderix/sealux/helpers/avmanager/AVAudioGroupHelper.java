package it.obderix.sealux.helpers.avmanager;

import it.obderix.sealux.objects.av.AudioObject;

import java.util.ArrayList;

/**
 * Audio variant of AVGroupHandler. Subclasses supply playback for lists of songs and for the
 * current item.
 */
public abstract class AVAudioGroupHelper extends AVGroupHandler {

	public AVAudioGroupHelper(int terminal_id, boolean listAll){
		super(terminal_id, listAll);
	}

	/**
	 * Method to play all the songs passed in input
	 * @param songs
	 */
	public abstract void playSongs(ArrayList<String> songs);

	public abstract AudioObject getCurrentPlayingObject(String song_id);

	public abstract void playNext50Songs(AudioObject mediaObject);
}

/*
 * Holds fixed integer codes: one for a loading item type and one for each page type of the audio,
 * video and show listings, every value distinct.
 */
package it.obderix.sealux.utils;

public class AVConstants {

	public static final int TYPE_LOADING = 29;

	public final static int PAGE_TYPE_ALBUMS = 24,
		PAGE_TYPE_ARTISTS = 22,
		PAGE_TYPE_AUDIO = 28,
		PAGE_TYPE_AUDIO_TRACKS = 10021,
		PAGE_TYPE_GENRES = 21,
		PAGE_TYPE_PLAY_LISTS = 23,
		PAGE_TYPE_SHOW_EPISODES = 34,
		PAGE_TYPE_SHOW_GENRES = 32,
		PAGE_TYPE_SHOW_SEASONS = 33,
		PAGE_TYPE_SHOW_TITLES = 31,
		PAGE_TYPE_SHOW_YEARS = 30,
		PAGE_TYPE_VIDEO_GENRES = 25,
		PAGE_TYPE_VIDEO_TITLES = 27,
		PAGE_TYPE_VIDEO_YEARS = 26;


}

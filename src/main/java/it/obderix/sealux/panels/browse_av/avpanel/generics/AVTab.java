/*
 * Identifies each browse tab; AVNavigationController compares these values to keep one history per
 * tab.
 */
package it.obderix.sealux.panels.browse_av.avpanel.generics;

public enum AVTab {
    AUDIO_GENRE,
    AUDIO_ARTIST,
    AUDIO_ALBUM,
    AUDIO_TRACK,

    VIDEO_GENRE,
    VIDEO_YEARS,
    VIDEO_TITLES,

    SHOW_GENRE,
    SHOW_YEARS,
    SHOW_TITLES,
        
    PLAYLISTS
}

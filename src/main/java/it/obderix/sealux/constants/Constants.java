/*
 * Shared string keys and integer codes used across the app: snapshot types, the global area id,
 * sensor type names, audio and video ordering keys, media domain names and acknowledgement levels.
 */
package it.obderix.sealux.constants;

/**
 * Common constant strings / ints shared in all project and files.
 */
public class Constants {
	
	/**
	 * Snapshot type names; "all" and "light" are the only two defined here.
	 */
	public final static String SNAPTYPE_ALL = "all";
	public final static String SNAPTYPE_LIGHTS = "light";
	
	// Global area id.
	public final static int GLOBAL_AREA_ID = 0;

    // Sensor types
	public static final String SENSOR_ANALOG = "analog";
	/**
	 * Together with SENSOR_ANALOG above, four sensor type names are defined, each compared as a
	 * plain string.
	 */
	public static final String SENSOR_BITMASK = "bitmask";
	public static final String SENSOR_ENUM = "enum";
	public static final String SENSOR_AI = "aisensor";


    /**
     * Zero, so any query length, an empty query included, is at least this minimum.
     */
    public static final int AV_SEARCH_QUERY_MIN_LENGTH = 0;

	/**
	 * Audio ordering keys in ORDER, SEQ and AS groups, covering artist, genre, year, album and
	 * track; each value is its constant's name in lowercase.
	 */
	public final static String AO_ORDER_ARTIST = "ao_order_artist";
	public final static String AO_ORDER_GENRE = "ao_order_genre";
	public final static String AO_ORDER_YEAR = "ao_order_year";
	public final static String AO_ORDER_ALBUM = "ao_order_album";
	public final static String AO_ORDER_TRACK = "ao_order_track";
	public final static String AO_SEQ_ARTIST = "ao_seq_artist";
	public final static String AO_SEQ_GENRE = "ao_seq_genre";
	public final static String AO_SEQ_YEAR = "ao_seq_year";
	public final static String AO_SEQ_ALBUM = "ao_seq_album";
	public final static String AO_AS_TRACK = "ao_as_track";
	public final static String AO_AS_TRACKSEQ = "ao_as_trackseq";
	public final static String AO_AS_ALBUMSEQ = "ao_as_albumseq";
	public final static String AO_AS_STRINGSEQ = "ao_as_stringseq";
	
	/**
	 * Video counterparts covering director, genre, title, year and movie; the values again mirror
	 * the constant names in lowercase.
	 */
	public final static String VO_ORDER_DIRECTOR = "vo_order_director";
	public final static String VO_ORDER_GENRE = "vo_order_genre";
	public final static String VO_ORDER_TITLE = "vo_order_title";
	public final static String VO_ORDER_YEAR = "vo_order_year";
	public final static String VO_SEQ_DIRECTOR = "vo_seq_director";
	public final static String VO_SEQ_GENRE = "vo_seq_genre";
	public final static String VO_SEQ_YEAR = "vo_seq_year";
	public final static String VO_AS_MOVIESEQ = "vo_as_movieseq";
	public final static String VO_AS_MOVIE = "vo_as_movie";
	public final static String VO_AS_STRINGSEQ = "vo_as_stringseq";
	
	/* GENERAL VALUES */
	public final static String AUDIO = "audio";
	/**
	 * With AUDIO above, four domain names are defined.
	 */
	public final static String VIDEO = "video";
	public final static String DOMO = "domo";
	public final static String RMEDIA = "rmedia";
	
	/* ACK LEVELS */
	public final static int ACK_NOERR= 0;
	/**
	 * With ACK_NOERR at 0, the other codes are 1, 100, 101 and 200, so the values are not
	 * contiguous.
	 */
	public final static int ACK_MALFORMED = 1;
	public final static int ACK_IMPOSSIBLE = 100;
	public final static int ACK_INVALID_ID = 101;
	public final static int ACK_UNKNOWN_ERR= 200;
	
	
}

/*
 * Track-level media entry implementing AVItem, filled from many string fields with the position
 * parsed to an integer. Its display title is the track name, while the key is the separate title
 * field. Equality compares id, track name and artist. hashCode follows the same fields unless
 * setAllowDuplicate switches it to identity hashing.
 */
package it.obderix.sealux.objects.av;

public class AudioObject extends AVObject implements AVItem {

    private String ga_type;
    private String title;
    private String album;
    private int pos;
    private String year;
    private String genre;
    private int track_no;
    private String track_name;
    private String track_artist;
    private String track_ext;
    private String track_length;
    private String id3_composer;
    private String url;
    private int queryIndex;
    private String id;
    private String locale;

    private String cover_url;
    private String artist;

    /**
     * False by default; only hashCode reads it.
     */
    private boolean allowDuplicate;

    public AudioObject(String ga_type, String title, String album, String pos, String artist, String year, String genre, String cover_url, int track_no, String track_name, String track_artist, String track_ext, String track_length, String id3_composer, String url, String id, String locale) {
        this.ga_type = ga_type;
        this.title = title;
        this.album = album;
        // A position that is null or not a decimal integer, such as "abc", becomes 0 instead of
        // failing; "7" gives 7.
        try {
            this.pos = Integer.parseInt(pos);
        } catch (Throwable ignore) {
            this.pos = 0;
        }
        this.artist = artist;
        this.year = year;
        this.genre = genre;
        this.cover_url = cover_url;
        this.track_no = track_no;
        this.track_name = track_name;
        this.track_artist = track_artist;
        this.track_ext = track_ext;
        this.track_length = track_length;
        this.id3_composer = id3_composer;
        this.url = url;
        this.id = id;
        this.locale = locale;
        this.allowDuplicate = false;
    }

    @Override
    public String toString() {
        return "AudioAlbum{" +
                "ga_type='" + ga_type + '\'' +
                ", title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", pos='" + pos + '\'' +
                ", artist='" + artist + '\'' +
                ", year='" + year + '\'' +
                ", genre='" + genre + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", track_no='" + track_no + '\'' +
                ", track_name='" + track_name + '\'' +
                ", track_artist='" + track_artist + '\'' +
                ", track_ext='" + track_ext + '\'' +
                ", track_length='" + track_length + '\'' +
                ", id3_composer='" + id3_composer + '\'' +
                ", url='" + url + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * Returns track_name, not title; getKey returns the title.
     */
    @Override
    public String getTitle() {
        return track_name;
    }

    public String getArtist() {
        return artist;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public int getTrack_no() {
        return track_no;
    }

    public String getTrack_name() {
        return track_name;
    }

    public String getTrack_length() {
        return track_length;
    }

    @Override
    public String getKey() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int getQueryIndex() {
        return queryIndex;
    }

    public String getLocale() {
        return locale;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }

    /**
     * The argument's id, track name and artist must be non-null, because equals is called on them.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AudioObject) {
            AudioObject item = (AudioObject) o;
            return item.getId().equals(this.getId()) && item.getTitle().equals(this.getTitle()) && item.getArtist().equals(this.getArtist());
        }
        return false;
    }

    public void setAllowDuplicate(boolean allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    /**
     * With the flag off, id, track name and artist are concatenated, so 5, Intro and Solo hash as
     * "5IntroSolo". With it on, Object's identity hash is used, so two equal entries usually get
     * different hashes and a HashSet can keep both. equals ignores the flag.
     */
    @Override
    public int hashCode() {
        if (allowDuplicate)
            return super.hashCode();
        return  (this.getId() + this.getTitle() + this.getArtist()).hashCode();
    }
}

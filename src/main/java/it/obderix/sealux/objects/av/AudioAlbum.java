/*
 * Immutable album record exposed as an AVItem, with a key stored apart from the title. Only
 * queryIndex can change after construction. Equality uses title and artist, and hashing uses the
 * title alone, which equal albums share.
 */
package it.obderix.sealux.objects.av;

public class AudioAlbum extends AVObject implements AVItem {

    private final String ga_type;
    private final String title;
    private final String key;
    private final String pos;
    private final String artist;
    private final String year;
    private final String genre;
    private final String cover_url;
    private final String thumbnail_url;
    /**
     * Zero until setQueryIndex is called, and not part of equality.
     */
    private int queryIndex;


    public AudioAlbum(String ga_type, String title, String key, String pos, String artist, String year, String genre, String thumbnail_url, String cover_url) {
        this.ga_type = ga_type;
        this.title = title;
        this.key = key;
        this.pos = pos;
        this.artist = artist;
        this.year = year;
        this.genre = genre;
        this.thumbnail_url = thumbnail_url;
        this.cover_url = cover_url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    @Override
    public String toString() {
        return "AudioAlbum{" +
                "ga_type='" + ga_type + '\'' +
                ", title='" + title + '\'' +
                ", pos='" + pos + '\'' +
                ", artist='" + artist + '\'' +
                ", year='" + year + '\'' +
                ", genre='" + genre + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                '}';
    }

    @Override
    public int getQueryIndex() {
        return queryIndex;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }

    /**
     * Key, year, genre and the remaining fields are ignored. The argument's title and artist must
     * be non-null, because equals is called on them.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AudioAlbum) {
            AudioAlbum item = (AudioAlbum) o;
            return item.getTitle().equals(this.getTitle()) && item.getArtist().equals(this.getArtist());
        }
        return false;
    }

    /**
     * Title must be non-null. This stays consistent with equals, since equal albums have the same
     * title.
     */
    @Override
    public int hashCode() {
        return this.getTitle().hashCode();
    }
}

/*
 * Immutable episode record exposed as an AVItem, where both getTitle and getKey return the episode
 * title. The numeric id is returned as a string and is the only basis of equality and hashing. Two
 * episodes with the same id therefore count as the same entry, whatever their other fields hold.
 */
package it.obderix.sealux.objects.av;

public class EpisodeShow extends AVObject implements AVItem {

    private final int id;
    private final String seasonId;
    private final String title;
    private final String plot;
    private final String year;
    private final String runTime;
    private final String cover_url;
    private final String thumbnail_url;
    private final int pos;
    private final String director;
    private String locale;
    /**
     * Zero until setQueryIndex is called; equality ignores it.
     */
    private int queryIndex;

    public EpisodeShow(int id, String seasonId, String title, String year, String runTime, String plot, String cover_url, String thumbnail_url, int pos, String director, String locale) {
        this.id = id;
        this.seasonId = seasonId;
        this.title = title;
        this.plot = plot;
        this.year = year;
        this.runTime = runTime;
        this.cover_url = cover_url;
        this.thumbnail_url = thumbnail_url;
        this.pos = pos;
        this.director = director;
        this.locale = locale;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getKey() {
        return title;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    /**
     * Converts the int id on each call, so 42 becomes "42". equals and hashCode both go through
     * this string.
     */
    public String getId() {
        return Integer.toString(id);
    }

    public String getPlot() {
        return plot;
    }

    public String getYear() {
        return year;
    }

    public String getRunTime() {
        return runTime;
    }

    @Override
    public int getQueryIndex() {
        return queryIndex;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }

    public int getPos() {
        return pos;
    }

    public String getDirector() {
        return director;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EpisodeShow) {
            return this.getId().equals(((EpisodeShow) o).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    @Override
    public String toString() {
        return "id:" + this.getId() + " locale:" + this.getLocale();
    }
}

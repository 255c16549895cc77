/*
 * Immutable record of one season of a series, with a mutable query index for the AVItem contract.
 * The numeric id is stored as an int but exposed as a decimal string. equals and hashCode both
 * work on that string form. Title acts as the key, while showId links the season to its parent
 * series.
 */
package it.obderix.sealux.objects.av;

public class SeasonShow extends AVObject implements AVItem {
    /**
     * Stored as an int, so getId never returns null.
     */
    private final int id;
    private final String title;
    private final String seasonNum;
    private final String year;
    private final String runTime;
    private final String plot;
    private final String showId;
    private final String cover_url;
    private final String thumbnail_url;
    private final String episodes;

    private int queryIndex;

    /**
     * Parameter order differs from the field order: seasonNum comes first, id is the sixth
     * argument and the only int, and showId is ninth. Swapping any two String arguments still
     * compiles, so callers must follow this order.
     */
    public SeasonShow(String seasonNum, String title, String year, String runTime, String plot, int id,
                      String cover_url, String thumbnail_url, String showId, String episodes) {
        this.seasonNum = seasonNum;
        this.title = title;
        this.year = year;
        this.runTime = runTime;
        this.plot = plot;
        this.showId = showId;
        this.id = id;
        this.cover_url = cover_url;
        this.thumbnail_url = thumbnail_url;
        this.episodes = episodes;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getKey() {
        return this.title;
    }

    public String getCoverUrl() {
        return this.cover_url;
    }

    public String getThumbnail_url() {
        return this.thumbnail_url;
    }

    /**
     * Converts on each call, for example 42 becomes "42".
     */
    public String getId() {
        return Integer.toString(this.id);
    }

    public String getPlot() {
        return this.plot;
    }

    public String getYear() {
        return this.year;
    }

    public String getRunTime() {
        return this.runTime;
    }

    public String getEpisodes() {
        return this.episodes;
    }

    @Override
    public int getQueryIndex() {
        return this.queryIndex;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }

    public String getSeasonNum() {
        return this.seasonNum;
    }

    public String getShowId() {
        return this.showId;
    }

    /**
     * Two decimal strings from Integer.toString match exactly when the ints match, so this amounts
     * to comparing ids.
     */
    @Override
    public boolean equals(Object object) {
        if(object instanceof SeasonShow)
            return this.getId().equals(((SeasonShow) object).getId());
        else
            return false;
    }

    /**
     * Hashes the string form, matching what equals compares.
     */
    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }
}

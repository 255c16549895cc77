/*
 * Immutable record of a series' descriptive fields, plus a mutable query index for the AVItem
 * contract. It carries the same fields as Movie apart from locale. Title doubles as the key, while
 * equality and hashing rest only on the string id. Shows with the same id count as one entry in
 * sets and maps.
 */
package it.obderix.sealux.objects.av;

public class Show extends AVObject implements AVItem {
    private final String title;
    private final String pos;
    private final String year;
    private final String genre;
    private final String director;
    private final String runTime;
    private final String plot;
    private final String url;
    private final String id;
    private final String cover_url;
    private final String thumbnail_url;

    /**
     * The only mutable field. It starts at 0 and changes only through setQueryIndex.
     */
    private int queryIndex;

    /**
     * All eleven arguments are Strings, so swapping any two still compiles. Callers must match
     * this order.
     */
    public Show(String title,String pos,String year,String genre,String director,String runTime,
                 String plot,String url,String id,String cover_url,String thumbnail_url){
        this.title = title;
        this.pos = pos;
        this.year = year;
        this.genre = genre;
        this.director = director;
        this.runTime = runTime;
        this.plot = plot;
        this.url = url;
        this.id = id;
        this.cover_url = cover_url;
        this.thumbnail_url = thumbnail_url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Returns the title, so two shows with different ids can share a key.
     */
    @Override
    public String getKey() {
        return title;
    }

    public String getCoverUrl() { return cover_url; }

    public String getThumbnail_url() { return thumbnail_url; }

    public String getId() { return id; }

    public String getPlot() {
        return plot;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    public String getRunTime() {
        return runTime;
    }

    @Override
    public int getQueryIndex() {return queryIndex;}

    public void setQueryIndex(int queryIndex) {this.queryIndex = queryIndex;}

    /**
     * Compares ids only. The id must be non-null, because equals is called on it.
     */
    @Override
    public boolean equals(Object object) {
        if(object instanceof Show)
            return this.getId().equals(((Show) object).getId());
        else
            return false;
    }

    /**
     * Hashes the same id string that equals compares.
     */
    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }
}

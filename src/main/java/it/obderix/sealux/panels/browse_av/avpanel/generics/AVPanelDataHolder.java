/*
 * Process-wide holder, created lazily on first access through instance, for browse state shared
 * between pages. It keeps the genre and year filters last set for movies and for shows, and a set
 * of free-text search queries per category. The reset methods set a filter pair back to null, and
 * clearSearchQueries resets every query field.
 */
package it.obderix.sealux.panels.browse_av.avpanel.generics;

import android.support.annotation.Nullable;

public class AVPanelDataHolder {
    private static AVPanelDataHolder instance;
    private boolean mIsLoadingMore;

    public static AVPanelDataHolder instance() {
        if (instance == null) {
            instance = new AVPanelDataHolder();
        }

        return instance;
    }

    private AVPanelDataHolder() {
    }

    // region VIDEO DATA

    private String VIDEO_GENRE;
    private String VIDEO_YEAR;

    /**
     * Overwrites both movie filters together; resetMoviesData passes null for each.
     */
    public void prepareForLoadingMovies(@Nullable String genre, @Nullable String year) {
        VIDEO_GENRE = genre;
        VIDEO_YEAR = year;
    }

    public void resetMoviesData() {
        prepareForLoadingMovies(null, null);
    }
    // endregion

    // region SHOW DATA

    private String SHOW_GENRE;
    private String SHOW_YEAR;

    public void prepareForLoadingShows(@Nullable String genre, @Nullable String year) {
        SHOW_GENRE = genre;
        SHOW_YEAR = year;
    }

    public void resetShowsData() {
        prepareForLoadingShows(null, null);
    }

    // endregion



    private SearchQueryHolder searchQueryHolder = new SearchQueryHolder();

    public void clearSearchQueries() {
        searchQueryHolder.clear();
    }

    public SearchQueryHolder searchQueries() {
        return searchQueryHolder;
    }

    /**
     * Inner, non-static class, so each instance belongs to the AVPanelDataHolder that created it;
     * callers read and write its public fields directly.
     */
    public class SearchQueryHolder {
        public String genreQuery = "";
        public String artistQuery = "";
        public String albumQuery = "";
        public String songsQuery = "";
        public String playlistQuery = "";
        public String videoGenreQuery = "";
        public String videoYearQuery = "";
        public String videoTitleQuery = "";
        public String showGenreQuery = "";
        public String showYearQuery = "";
        public String showTitleQuery = "";

        /**
         * Restores all eleven query fields to the value they start with.
         */
        public void clear() {
            genreQuery = "";
            artistQuery = "";
            albumQuery = "";
            songsQuery = "";
            playlistQuery = "";
            videoGenreQuery = "";
            videoYearQuery = "";
            videoTitleQuery = "";
            showGenreQuery = "";
            showYearQuery = "";
            showTitleQuery = "";
        }

    }

}

/*
 * Holds an ordered list of browse pages for a ViewPager and switches which one is live. Each
 * updateFor method first unbinds every page, then finds the target page's position by its class,
 * passes it any filter values, binds it and asks it to refresh. Pages must be registered with
 * addPage before any updateFor call, because the class-to-position map is filled only there. A
 * page's index in the list is also its pager position, so getItem and getCount read straight from
 * the list. reset empties both collections and tells the pager to rebuild.
 */
package it.obderix.sealux.adapters.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.panels.browse_av.AVPanel;
import it.obderix.sealux.panels.browse_av.avpanel.AVAlbumSongsContentPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVAlbumsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVArtistsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVGenresPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVPlaylistSongsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVPlaylistsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowEpisodeContentPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowEpisodesPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowGenresPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowSeasonsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowTitlesPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVShowYearsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoContentPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoGenresPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoTitlesPage;
import it.obderix.sealux.panels.browse_av.avpanel.AVVideoYearsPage;
import it.obderix.sealux.panels.browse_av.avpanel.AvSongsListPage;
import it.obderix.sealux.panels.browse_av.avpanel.generics.AVBasePage;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AVPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared by every instance; log output is tagged with the AVPanel simple name.
     */
    private static Logger Log = LoggerFactory.getLogger(AVPanel.class.getSimpleName());
    /**
     * Pages in insertion order; the index in this list is the pager position and the value stored
     * in mFragmentIndex.
     */
    private final ArrayList<AVBasePage> mFragmentList = new ArrayList<>();
    /**
     * Maps a page class to its position in mFragmentList; there is one entry per class, so a
     * second page of the same class overwrites the first one's position.
     */
    private final HashMap<Class, Integer> mFragmentIndex = new HashMap<>();

    /**
     * Debug lines are written only when the layout log switch in ArcaApp is on, while the ERROR
     * helpers below always log.
     */
    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(msg);
        }
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    public AVPagerAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the page instance already held in the list, so the pager never builds fragments
        // itself; a position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Forces the pager to recreate every page when the data set changes.
     */
    @Override
    public int getItemPosition(Object object) {
        // Works together with reset, whose notifyDataSetChanged call then makes the pager discard
        // every page it is showing.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Add page to list to be shown
     * @param page AVBasePage to be added
     */
    public void addPage(@NonNull AVBasePage page) {
        // Appending makes the new page the last pager position: adding an artists page and then a
        // genres page gives them positions 0 and 1.
        mFragmentList.add(page);
        // indexOf returns the first equal element, so if the same instance is added twice, the map
        // keeps the earlier position.
        int posInList = mFragmentList.indexOf(page);
        mFragmentIndex.put(page.getClass(), posInList);
    }

    /**
     * Compares simple class names rather than classes, so a class with the same simple name from
     * another package also matches, and the first match wins.
     */
    public int getPagePosition(Class ID) {
        for (int i = 0; i < mFragmentList.size(); ++i) {
            String name1 = mFragmentList.get(i).getClass().getSimpleName();
            String name2 = ID.getSimpleName();
            if (name1.equals(name2)) {
                return i;
            }
        }
        // A class not in the list yields 0, the first page, so callers cannot tell "not found"
        // from "found at position 0".
        return 0;
    }

    public void preparePage(int position, Bundle data) {
        // Hands the bundle to the page at that position; unlike the updateFor methods, this does
        // not unbind or bind anything.
        mFragmentList.get(position).updatePage(data);
    }

    public void updateForArtists() {
        // Unbinding every page first leaves only the page bound below live.
        unbindAll();
        // If no AVArtistsPage was added through addPage, the map returns null and unboxing it
        // throws NullPointerException; every updateFor lookup below behaves the same way.
        int artistPos = mFragmentIndex.get(AVArtistsPage.class);
        AVArtistsPage artistsPage = (AVArtistsPage) mFragmentList.get(artistPos);
        artistsPage.bind();
        artistsPage.update();
    }

    public void updateForGenres(){
        unbindAll();
        int genrePos = mFragmentIndex.get(AVGenresPage.class);
        AVGenresPage genresPage= (AVGenresPage) mFragmentList.get(genrePos);
        genresPage.bind();
        genresPage.update();
    }

    public void updateForAlbums(String genre, String artist) {
        unbindAll();
        int albumPos = mFragmentIndex.get(AVAlbumsPage.class);
        AVAlbumsPage albumsPage = (AVAlbumsPage) mFragmentList.get(albumPos);
        // The filters are set before bind and update, so the refresh already uses the new artist
        // and genre.
        albumsPage.setArtist(artist);
        albumsPage.setGenre(genre);
        albumsPage.bind();
        albumsPage.update();
    }

    public void updateForSongsList(String album, int songOrPlayCount) {
        unbindAll();
        // A value of 1 selects the album contents page; any other value, such as 0 or 2, selects
        // the general songs list page, and both get the same album.
        if(songOrPlayCount == 1) {
            int songPos = mFragmentIndex.get(AVAlbumSongsContentPage.class);
            AVAlbumSongsContentPage songsPage = (AVAlbumSongsContentPage) mFragmentList.get(songPos);
            songsPage.setAlbum(album);
            songsPage.bind();
            songsPage.update();
        } else {
            int songPos = mFragmentIndex.get(AvSongsListPage.class);
            AvSongsListPage songsPage = (AvSongsListPage) mFragmentList.get(songPos);
            songsPage.setAlbum(album);
            songsPage.bind();
            songsPage.update();
        }

    }

    public void updateForPlaylists(int playlistID) {
        unbindAll();
        // -1 selects the list of playlists; any other ID, including other negative values, opens
        // that playlist's songs page.
        if (playlistID == -1) {
            // Show playlists
            int playlistsPos = mFragmentIndex.get(AVPlaylistsPage.class);
            AVPlaylistsPage playlistsPage = (AVPlaylistsPage) mFragmentList.get(playlistsPos);
            playlistsPage.bind();
            playlistsPage.update();
        } else {
            int playlistContentPos = mFragmentIndex.get(AVPlaylistSongsPage.class);
            AVPlaylistSongsPage playlistContentPage = (AVPlaylistSongsPage) mFragmentList.get(playlistContentPos);
            playlistContentPage.setPlayListID(playlistID);
            playlistContentPage.bind();
            playlistContentPage.update();
        }
    }

    /// For videos

    public void updateForVideoGenres(){
        // The video and show methods follow the same order as the audio ones: unbind all, look up,
        // set filters, bind, update.
        unbindAll();
        int videoGenrePos = mFragmentIndex.get(AVVideoGenresPage.class);
        AVVideoGenresPage videoGenresPage= (AVVideoGenresPage) mFragmentList.get(videoGenrePos);
        videoGenresPage.bind();
        videoGenresPage.update();
    }

    public void updateForVideoYears(){
        unbindAll();
        int videoYearPos = mFragmentIndex.get(AVVideoYearsPage.class);
        AVVideoYearsPage videoYearsPage= (AVVideoYearsPage) mFragmentList.get(videoYearPos);
        videoYearsPage.bind();
        videoYearsPage.update();
    }

    public void updateForVideoTitles(String genre, String year){
        unbindAll();
        int videoTitlesPos = mFragmentIndex.get(AVVideoTitlesPage.class);
        AVVideoTitlesPage videoTitlesPage= (AVVideoTitlesPage) mFragmentList.get(videoTitlesPos);
        videoTitlesPage.setGenre(genre);
        videoTitlesPage.setYear(year);
        videoTitlesPage.bind();
        videoTitlesPage.update();
    }

    public void updateForVideoContents(String title) {
        unbindAll();
        int videoContentPos = mFragmentIndex.get(AVVideoContentPage.class);
        AVVideoContentPage videoContentPage= (AVVideoContentPage) mFragmentList.get(videoContentPos);
        videoContentPage.setContent(title);
        videoContentPage.bind();
        videoContentPage.update();
    }

    public void updateForShowGenres(){
        unbindAll();
        int seriesGenrePos = mFragmentIndex.get(AVShowGenresPage.class);
        AVShowGenresPage seriesGenresPage= (AVShowGenresPage) mFragmentList.get(seriesGenrePos);
        seriesGenresPage.bind();
        seriesGenresPage.update();
    }

    public void updateForShowYears(){
        unbindAll();
        int showYearPos = mFragmentIndex.get(AVShowYearsPage.class);
        AVShowYearsPage showYearsPage= (AVShowYearsPage) mFragmentList.get(showYearPos);
        showYearsPage.bind();
        showYearsPage.update();
    }

    public void updateForShowTitles(String genre, String year){
        unbindAll();
        int showTitlesPos = mFragmentIndex.get(AVShowTitlesPage.class);
        AVShowTitlesPage seriesTitlesPage= (AVShowTitlesPage) mFragmentList.get(showTitlesPos);
        seriesTitlesPage.setGenre(genre);
        seriesTitlesPage.setYear(year);
        seriesTitlesPage.bind();
        seriesTitlesPage.update();
    }

    public void updateForShowSeasonsContents(String seriesSid){
        unbindAll();
        int seriesTitlesPos = mFragmentIndex.get(AVShowSeasonsPage.class);
        AVShowSeasonsPage seriesSeasonsPage= (AVShowSeasonsPage) mFragmentList.get(seriesTitlesPos);
        seriesSeasonsPage.setShowId(seriesSid);
        seriesSeasonsPage.bind();
        seriesSeasonsPage.update();
    }

    public void updateForShowEpisodesContents(String seasonId){
        unbindAll();
        int episodesPos = mFragmentIndex.get(AVShowEpisodesPage.class);
        AVShowEpisodesPage episodesPage = (AVShowEpisodesPage) mFragmentList.get(episodesPos);
        episodesPage.setSeasonId(seasonId);
        episodesPage.bind();
        episodesPage.update();
    }

    public void updateForShowEpisodeContent(String episodeID){
        unbindAll();
        int episodePos = mFragmentIndex.get(AVShowEpisodeContentPage.class);
        AVShowEpisodeContentPage episodePage = (AVShowEpisodeContentPage) mFragmentList.get(episodePos);
        episodePage.setEpisodeID(episodeID);
        episodePage.bind();
        episodePage.update();
    }

    /**
     * Called at the start of every updateFor method and of reset, so afterwards at most the one
     * page bound next stays bound.
     */
    private void unbindAll() {
        // This check adds to the layout flag tested inside DEBUG, so these lines appear only when
        // both switches are on.
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            DEBUG("Start unbindAll");
        }
        for (AVBasePage item : mFragmentList) {
            item.unbind();
        }
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            DEBUG("End   unbindAll");
        }
    }

    /**
     * Pages are unbound while still in the list, and only then cleared. notifyDataSetChanged then
     * makes the pager drop every page, because getItemPosition reports none as kept. After reset,
     * pages must be added again before any updateFor call.
     */
    public void reset() {
        unbindAll();
        mFragmentList.clear();
        mFragmentIndex.clear();
        notifyDataSetChanged();
    }
}

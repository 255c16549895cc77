/*
 * Groups playlist handlers so a playlist can be found by id without knowing which handler owns it.
 * Handlers are consulted in the order they were added, and the first one holding the id answers
 * each lookup or receives the creation notice.
 */
package it.obderix.sealux.helpers.avmanager;

import android.util.LruCache;

import it.obderix.sealux.objects.av.PlayListObject;

import java.util.ArrayList;

public class PlayListHandlerContainer {

    ArrayList<PlayListObject> mPlaylistList;

    int cacheSize = 10;
    private ArrayList<AVPlaylistGroupHelper> mAVPlaylistGroupList;
    LruCache<Integer, PlayListObject> mPlayListObjsCache;

    public PlayListHandlerContainer () {
        mAVPlaylistGroupList = new ArrayList<AVPlaylistGroupHelper>();
        mPlayListObjsCache = new LruCache<Integer, PlayListObject>(cacheSize);
    }

    public void addPlayListGroup(AVPlaylistGroupHelper mList) {
        mAVPlaylistGroupList.add(mList);
    }

    public PlayListObject getPlaylist(int playListId) {
        PlayListObject temp;
        for (AVPlaylistGroupHelper ll : mAVPlaylistGroupList) {
            temp = ll.getPlaylist(playListId);
            if(temp != null){
                return temp;
            }
        }
        return null;
    }

    /**
     * Only the first handler whose getPlaylist returns non-null gets creationDone; an unknown id
     * notifies none.
     */
    public void onCreationCompleted(int playListId){
        for (AVPlaylistGroupHelper ll : mAVPlaylistGroupList) {
            if(ll.getPlaylist(playListId) != null) {
                ll.creationDone();
                break;
            }
        }
    }




}

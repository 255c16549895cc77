/*
 * Mutable playlist record whose identity is its integer id and whose sort order is its creat
 * string. Equality and ordering use different fields. Two playlists with the same creat value
 * compare as 0 even when their ids differ, and they are still unequal for equals.
 */
package it.obderix.sealux.objects.av;

import android.support.annotation.NonNull;

public class PlayListObject extends AVObject implements Comparable<PlayListObject> {
    int playListlId;
    int tracks;
    String aterm;
    String auser;
    String desc;
    String creat;
    String mod;
    String author;

    /**
     * Not set by the constructor, so it stays false until setPublic is called.
     */
    boolean isPublic;

    public PlayListObject(int playListlId,int tracks,String aterm,String auser,String desc,String creat,String mod,String author){
        this.playListlId = playListlId;
        this.tracks = tracks;
        this.aterm = aterm;
        this.auser = auser;
        this.desc = desc;
        this.creat = creat;
        this.mod = mod;
        this.author = author;
    }

    public int getPlayListlId() {
        return playListlId;
    }

    public void setPlayListlId(int playListlId) {
        this.playListlId = playListlId;
    }

    public int getTracks() {
        return tracks;
    }

    /**
     * Adjusts only the local count, with no upper bound or check against any stored list.
     */
    public void incrTracks() {
        this.tracks++;
    }

    public String getAterm() {
        return aterm;
    }

    public String getAuser() {
        return auser;
    }

    public String getDesc() {
        return desc;
    }

    public String getCreat() {
        return creat;
    }

    public String getMod() {
        return mod;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Equal exactly when the integer ids match. All other fields are ignored.
     */
    @Override
    public boolean equals(Object object) {
        if(object instanceof PlayListObject)
            return ((PlayListObject) object).getPlayListlId() == this.getPlayListlId();
        else
            return false;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Uses the id itself as the hash, which matches equals.
     */
    @Override
    public int hashCode() {
        return this.getPlayListlId();
    }

    /**
     * Compares strings character by character, so "10" sorts before "9". Both creat values must be
     * non-null.
     */
    @Override
    public int compareTo(@NonNull PlayListObject another) {
        return this.getCreat().compareTo(another.getCreat());
    }
}

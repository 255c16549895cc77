/*
 * Playlist that also carries a second id, set after construction. Equality, hashing and ordering
 * still come from the inherited fields.
 */
package it.obderix.sealux.objects.av;

public class TempPlayListObject extends PlayListObject {
    private int realID;

    public TempPlayListObject(int playListlId, int tracks, String aterm, String auser, String desc, String creat, String mod, String author) {
        super(playListlId, tracks, aterm, auser, desc, creat, mod, author);
        // Starts at -1 and keeps that value until setRealPlaylistID is called.
        this.realID = -1;
    }

    public void setRealPlaylistID(int realPlaylistID){
        this.realID = realPlaylistID;
    }

    public int getRealPlaylistID() {
        return realID;
    }
}

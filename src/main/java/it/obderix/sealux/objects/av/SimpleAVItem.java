/*
 * Minimal AVItem made from a title and key, with a settable query index. It has no equals or
 * hashCode of its own, so instances compare by reference.
 */
package it.obderix.sealux.objects.av;

public class SimpleAVItem implements AVItem {
    private final String mTitle;
    private final String mKey;

    private int queryIndex;

    public SimpleAVItem(String title, String key){
        mTitle = title;
        mKey = key;
    }

    /**
     * Uses the title as the key too, for example "Rock" gives both title and key "Rock".
     */
    public SimpleAVItem(String title){
        mTitle = title;
        mKey = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public int getQueryIndex() {
        return queryIndex;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }
}

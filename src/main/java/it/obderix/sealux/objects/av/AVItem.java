/*
 * Contract for media entries that expose a title, a key and an integer query index.
 */
package it.obderix.sealux.objects.av;

public interface AVItem {
    String getTitle();
    String getKey();

    int getQueryIndex();
}

/*
 * Empty base type extended by the audio, genre and episode media classes.
 */
package it.obderix.sealux.objects.av;

public class AVObject {
}

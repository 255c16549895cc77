/*
 * Condition reassigning all five fields to "*", the same as the inherited defaults.
 */
package it.obderix.sealux.events.generic;

public class AllKeysAVCondition extends AVCondition {
    public AllKeysAVCondition() {
        year = "*";
        genre = "*";
        album = "*";
        title = "*";
        artist = "*";
    }
};

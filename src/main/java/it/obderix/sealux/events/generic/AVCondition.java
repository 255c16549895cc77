/*
 * Five public string fields, each defaulting to "*" until a subclass changes it.
 */
package it.obderix.sealux.events.generic;

public class AVCondition {
    public String year = "*";
    public String genre = "*";
    public String album = "*";
    public String title = "*";
    public String artist = "*";
};

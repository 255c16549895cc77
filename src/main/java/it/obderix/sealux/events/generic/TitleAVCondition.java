/*
 * Condition setting only the title field; the other four stay "*".
 */
package it.obderix.sealux.events.generic;

public class TitleAVCondition extends AVCondition {
    public TitleAVCondition(String title) {
        this.title = title;
    }
};

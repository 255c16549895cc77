/*
 * Declares a single no-argument action that callers trigger through execute.
 */
package it.obderix.sealux.panels.browse_av;

public interface AVCommand {
    void execute();
}

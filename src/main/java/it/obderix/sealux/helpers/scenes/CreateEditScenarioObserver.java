/*
 * Callbacks fired when scenario create or edit mode is entered, exited or saved.
 */
package it.obderix.sealux.helpers.scenes;

public interface CreateEditScenarioObserver {
    public void OnEnterScenarioCreateEdit(int pid);
    public void OnExitScenarioCreateEdit();
    public void OnSaveScenario(String sids);
}

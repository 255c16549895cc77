/*
 * Registers CreateEditScenarioObserver instances and notifies them of a scene creation mode
 * change, with scene ids and a pid.
 */
package it.obderix.sealux.helpers.scenes;

public interface CreateEditScenarioSubject {

    public void addObserver(CreateEditScenarioObserver o);
    public void removeObserver(CreateEditScenarioObserver o);
    public void notifySceneObservers(SceneCreationMode scMode, String sids, int pid);
}

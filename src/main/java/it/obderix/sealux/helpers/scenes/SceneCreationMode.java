/*
 * States of scenario creation; ScenarioContext treats only ENTER as scenario mode.
 */
package it.obderix.sealux.helpers.scenes;

public enum SceneCreationMode {
    DEFAULT,
    ENTER,
    EXIT,
    SAVE,
}

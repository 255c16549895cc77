/*
 * Copies a scene's name and sid when built; mode is fixed to ENTER for every instance.
 */
package it.obderix.sealux.events;

import it.obderix.sealux.helpers.scenes.SceneCreationMode;
import it.obderix.sealux.objects.Scene;

public class EditScenarioEvent {

	public String sceneName;
	public int sceneID;
	public final SceneCreationMode mode = SceneCreationMode.ENTER;
	
	public EditScenarioEvent(Scene scene) {
		// A null scene throws NullPointerException here; the name is copied into a new String.
		sceneName = new String(scene.getName());
		sceneID = scene.getSid();
	}
	
	public String getSceneName() {
		return sceneName;
	}
	
	public int getSceneSid() {
		return sceneID;
	}
}

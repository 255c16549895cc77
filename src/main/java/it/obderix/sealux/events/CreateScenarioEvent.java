/*
 * Carries a scene creation mode, which is final, and an optional scene name.
 */
package it.obderix.sealux.events;

import it.obderix.sealux.helpers.scenes.SceneCreationMode;

public class CreateScenarioEvent {

	public String sceneName;
	public final SceneCreationMode mode;
	
	/**
	 * This constructor leaves sceneName null, so getSceneName returns null.
	 */
	public CreateScenarioEvent(SceneCreationMode mode) {
		this.mode = mode;
	}
	
	public CreateScenarioEvent(SceneCreationMode mode, String sceneName) {
		this.mode = mode;
		this.sceneName = sceneName;
	}
	
	public String getSceneName() {
		return sceneName;
	}
}

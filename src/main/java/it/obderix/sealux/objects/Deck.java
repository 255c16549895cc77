/*
 * Holds one deck's id, description, URL, type and settings, with the settings text also parsed
 * into JSON. Areas are not stored here; they are looked up from the shared object store on each
 * call. The display order comes from the settings JSON.
 */
package it.obderix.sealux.objects;

import it.obderix.sealux.ObjectStore;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class Deck implements Serializable {
	
	int did;
	String description;
	String URL;
	String type;
	String settings;
	JSONObject settingsJo;
	
	public Deck() {
		
	}

	public Deck(int did, String description, String URL, String type, String settings) {
		this.did = did;
		this.description = StringEscapeUtils.unescapeJava(description);
		this.URL = URL;
		this.type = type;
		this.settings = settings;
		// Settings are unescaped before parsing. Null or unparseable text falls back to an empty
		// JSON object, so getOrder then returns -1.
		this.settings = StringEscapeUtils.unescapeJava(settings);
		try {
			settingsJo = new JSONObject(this.settings);
		} catch (Throwable t) {
			settingsJo = new JSONObject();
		}
	}
	
	public List<Area> getAreas() {
		// Delegates to the ObjectStore singleton, so nothing is cached in the deck.
		return ObjectStore.get().getAreasByDeck(this);
	}
	
	public Area getArea(int id) {
		return ObjectStore.get().getAreaById(id);
	}
	
	public int getDeckId() {
		return did;
	}
	
	public String getDesc() {
		return description;
	}
	
	/**
	 * The "idx" setting gives the order, or -1 when it is absent.
	 */
	public int getOrder() {
		return settingsJo.optInt("idx", -1);
	}
	
}

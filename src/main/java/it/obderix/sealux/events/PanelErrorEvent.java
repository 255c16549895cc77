package it.obderix.sealux.events;

//Generated if an error has occurred while loading panel
public class PanelErrorEvent {
	
}

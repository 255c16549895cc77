/*
 * Keeps panel script state for the selected area and runs interrupt actions when their conditions
 * hold. init resets the evaluator through the subclass's destroy and create, then builds a scope
 * for each panel of the area and loads that panel's "variables" settings into it through set.
 * createPanelScopeAndInitInterrupt reads the "globalInterrupts" and "interrupts" arrays of the
 * panels' settings into two condition-to-actions maps. The evaluate methods test each stored
 * condition with the subclass's compare and pass the actions of each true one to ActionPerformer.
 * replaceSystemVariables writes system values such as the area or the logged user into a script
 * string before it is evaluated.
 */
package it.obderix.sealux.helpers.scripts;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.PanelList;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the variable store and the condition grammar through the abstract methods; the
 * interrupt maps here hold raw condition text and JSON action text, and are read only through
 * compare and ActionPerformer.
 */
public abstract class ConditionsEvaluator implements ArcaManager
{
	private static Logger Log = LoggerFactory.getLogger(ConditionsEvaluator.class.getSimpleName());

	private static void DEBUG(String text)
	{
		// Debug output appears only while the condition-evaluator log flag is on; errors are
		// always logged.
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			Log.debug(text);
	}

	private static void ERROR(String text)
	{
		Log.error(text);
	}

	private static void ERROR(String text, Throwable t)
	{
		Log.error(text, t);
	}

	//================================================================================
	// Variables
	//================================================================================
	protected HashMap<String, String> mGlobalInterruptsMap = new HashMap<String, String>(); 
	/**
	 * Maps a panel id, as decimal text, to that panel's own condition-to-actions map. Like the
	 * global map above it, it is keyed by condition text, so two interrupts with the same
	 * condition keep only the actions read last.
	 */
	protected HashMap<String, HashMap<String, String>> mLocalInterruptsMap = new HashMap<String, HashMap<String, String>>();
	/**
	 * Written by preparePredefinedVar over every '.' and '$' of a name.
	 */
	protected final String PLACEHOLDER = "____";
	/**
	 * Matches "$(" and captures the name up to the next ")", without the ")" itself; in
	 * "$(var1)==1" the group is "var1".
	 */
	protected final Pattern detectVarPattern = Pattern.compile("\\$\\(([^\\)]+)");
	protected final Pattern detectNumber = Pattern.compile("[0-9]");

	//================================================================================
	// ArcaManager Methods
	//================================================================================

	@Override
	public void init()
	{
		// The subclass's scopes are wiped and rebuilt before any panel scope is created.
		destroy();
		create();

		// Both interrupt maps start empty here; init does not refill them, because that is done by
		// createPanelScopeAndInitInterrupt.
		mGlobalInterruptsMap.clear();
		mLocalInterruptsMap.clear();
		PanelList panelList = ObjectStore.get().getPanelList(ObjectStore.get().getSelectedAreaId());
		if (panelList != null && panelList.getPanelidlist() != null && !panelList.getPanelidlist().equals(""))
		{
			// Create a scope for each panel
			for (String panelID : panelList.getPanelidlist())
			{
				// Each panel has its own try, so a non-numeric id or bad settings skips only that
				// panel.
				try
				{
					int pId = Integer.parseInt(panelID);
					// The scope must exist before prepareVariables, because set writes into it.
					createPanelScope(pId);
					prepareVariables(ObjectStore.get().getPanelById(pId, ObjectStore.get().getSelectedAreaId()), pId);
				}
				catch (Throwable t)
				{
					ERROR("Error on init evaluating panel:" + panelID, t);
				}
			}
		}
	}

	@Override
	public void deinit()
	{
		destroy();
	}

	//================================================================================
	// Public Methods
	//================================================================================

	public abstract void createPanelScope(final int panelId);
	/**
	 * Gives panelId a fresh scope, then reads interrupts from every other panel of the area and
	 * finally from panelId itself, so when two panels declare the same global condition, this
	 * panel's actions win. A failure on another panel is logged and the loop goes on; a failure
	 * reading the area's panel list or panelId's own settings ends the call with a log entry.
	 */
	public void createPanelScopeAndInitInterrupt(final int panelId)
	{
		try
		{
			createPanelScope(panelId);

			String[] panelList = ObjectStore.get().getPanelList(ObjectStore.get().getSelectedAreaId()).getPanelidlist();
			for (String panel : panelList)
			{
				try
				{
					int currPanelId = Integer.parseInt(panel);
					if (currPanelId != panelId)
						initInterrupt(ObjectStore.get().getPanelById(currPanelId, ObjectStore.get().getSelectedAreaId()), panelId);
				}
				catch (Throwable t)
				{
					ERROR("Exception while initializing interrupts of panel:" + panel, t);
				}
			}
			initInterrupt(ObjectStore.get().getPanelById(panelId, ObjectStore.get().getSelectedAreaId()), panelId);
		}
		catch(Throwable t)
		{
			ERROR("Exception whiler initializing panel:" + panelId, t);
		}
	}

	public abstract void removePanelScope(final int panelId);

	public abstract void set(final String key, final String value, final int panelId) throws Exception;

	public abstract String get(final String key, final int panelId) throws Exception;

	/**
	 * Passes -1 to compare to test against the shared scope. Each condition runs in its own try,
	 * so a failing compare or bad actions JSON is logged and the remaining conditions still run.
	 * With runEmtpyConditions false, an empty condition is skipped; with true, it reaches compare.
	 */
	public void evaluateGlobalInterrupts(boolean runEmtpyConditions)
	{
		for (String condition : mGlobalInterruptsMap.keySet())
		{
			try
			{
				if (!runEmtpyConditions && condition.isEmpty())
					continue;


				if (compare(condition, -1))
				{
					JSONArray actionArray = new JSONArray(mGlobalInterruptsMap.get(condition));
					new ActionPerformer(actionArray).execute();
				}
			}
			catch (Throwable e)
			{
				ERROR("Exception while updating view", e);
			}
		}
	}

	/**
	 * Returns at once when the panel has no interrupts loaded; otherwise works like
	 * evaluateGlobalInterrupts, but uses the panel's own map and passes panelId to compare, so
	 * that panel's variables are used.
	 */
	public void evaluateLocalInterrupts(final int panelId, boolean runEmtpyConditions)
	{
		HashMap<String, String> interruptsMap = mLocalInterruptsMap.get(Integer.toString(panelId));
		if (interruptsMap == null)
			return;


		for (String condition : interruptsMap.keySet())
		{
			try
			{
				if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
					DEBUG("evaluateLocalInterrupts: conditions:" + condition);

				if (!runEmtpyConditions && condition.isEmpty())
					continue;

				if (compare(condition, panelId))
				{
					JSONArray actionArray = new JSONArray(interruptsMap.get(condition));
					new ActionPerformer(actionArray).execute();
				}
			}
			catch (Throwable e)
			{
				ERROR("Exception while updating view", e);
			}
		}
	}

	/**
	 * Writes PLACEHOLDER over every '.' and '$', so "avt.tid" becomes "avt____tid".
	 */
	protected String preparePredefinedVar(String input)
	{
		String val = input.replace(".", PLACEHOLDER)
						  .replace("$", PLACEHOLDER);
		return val;
	}

	/**
	 * Replaces each system name in both its "$(name)" and bare "$name" form; with area 7 selected,
	 * "$(area)==7" becomes "7==7". All the values are read up front, even when input names none of
	 * them.
	 */
	public static String replaceSystemVariables(String input)
	{
		String tid = Integer.toString(PreferenceUtil.getSelectedTerminalId());
		String avTid = Integer.toString(PreferenceUtil.getSelectedAVTerminalId());
		String area = Integer.toString(ObjectStore.get().getSelectedAreaId());

		String mainView = Integer.toString(ArcaApp.get().getPanelsManager().getCurrentMainPanelID());
		String popupView = Integer.toString(ArcaApp.get().getPanelsManager().getCurrentPopupPanelID());
		String loggedUser = PreferenceUtil.getLoggedUser();

		// Set the values
		if (input.contains("$(area)"))
			input = input.replaceAll("\\$\\(area\\)", area);

		if (input.contains("$area"))
			input = input.replaceAll("\\$area", area);

		if (input.contains("$(mainView)"))
			input = input.replaceAll("\\$\\(mainView\\)", mainView);

		if (input.contains("$mainView"))
			input = input.replaceAll("\\$mainView", mainView);

		if (input.contains("$(popupView)"))
			input = input.replaceAll("\\$\\(popupView\\)", popupView);

		if (input.contains("$popupView"))
			input = input.replaceAll("\\$popupView", popupView);

		if (input.contains("$(tid)"))
			input = input.replaceAll("\\$\\(tid\\)", tid);

		if (input.contains("$tid"))
			input = input.replaceAll("\\$tid", tid);

		if (input.contains("$(avt.tid)"))
			input = input.replaceAll("\\$\\(avt.tid\\)", avTid);

		if (input.contains("$avt.tid"))
			input = input.replaceAll("\\$avt.tid", avTid);

		// The power and screen names are only replaced when the selected AV terminal exists;
		// otherwise they stay in the text unchanged.
		AVTerminal avTerminal = ObjectStore.get().getAVTerminalById(PreferenceUtil.getSelectedAVTerminalId());
		if (avTerminal != null)
		{
			// Power gives "1" only for a state of "on" in any case, and screen gives "0" only for
			// "off", so any other state reads as power off and screen on.
			if (input.contains("$avt.powerOn"))
				input = input.replaceAll("\\$avt.powerOn", (avTerminal.getPower().toLowerCase().contentEquals("on") ? "1" : "0"));

			if (input.contains("$(avt.powerOn)"))
				input = input.replaceAll("\\$\\(avt.powerOn\\)", (avTerminal.getPower().toLowerCase().contentEquals("on") ? "1" : "0"));

			if (input.contains("$avt.screenOn"))
				input = input.replaceAll("\\$avt.screenOn", (avTerminal.getScreen().toLowerCase().contentEquals("off") ?  "0" : "1" ));

			if (input.contains("$(avt.screenOn)"))
				input = input.replaceAll("\\$\\(avt.screenOn\\)", (avTerminal.getScreen().toLowerCase().contentEquals("off") ?  "0" : "1" ));
		}

		// The user name goes in through literal replace rather than replaceAll, so a '$' or '\' in
		// it is not read as a group reference.
		if (input.contains("$(loggedUser)"))
			input = input.replace("$(loggedUser)", loggedUser);

		if (input.contains("$loggedUser"))
			input = input.replace("$loggedUser", loggedUser);

		return input;
	}

	//================================================================================
	// Abstract Methods
	//================================================================================
	public abstract void create();
	/**
	 * Decides one condition against panelId's variables; evaluateGlobalInterrupts passes -1 for
	 * the shared scope.
	 */
	public abstract boolean compare(final String condition, final int panelId) throws Exception;
	public abstract String prepareCommand(final String input, final int panelId) throws Exception;
	public abstract void destroy();

	//================================================================================
	// Private Methods
	//================================================================================

	void prepareVariables(final Panel panel, final int panelId) throws Exception
	{
		// A panel missing from the object store adds no variables.
		if (panel == null)
			return;

		// Get the script definitions and set the variables
		JSONObject scriptJsonObj = panel.getSettingsObj();
		// Each name-value pair of "variables" goes through set, so the subclass's value rules
		// apply: {"var1":"1"} becomes set("var1", "1", panelId).
		if (scriptJsonObj.has("variables"))
		{
			final JSONObject variablesObj = scriptJsonObj.getJSONObject("variables");
			if (variablesObj != null)
			{
				JSONArray names = variablesObj.names();
				if (names != null)
				{
					for (int i = 0; i < names.length(); i++)
					{
						String name = (String) names.get(i);
						String value = variablesObj.getString(name);

						set(name, value, panelId);
					}
				}
			}
		}
	}

	/**
	 * A missing panel adds no interrupts; local interrupts are filed under the panel's own
	 * getPanelid().
	 */
	private void initInterrupt(final Panel panel, final int panelId) throws Exception
	{
		//Get the interrupts definitions
		if (panel == null)
			return;

		JSONObject scriptJsonObj = panel.getSettingsObj();
		if (scriptJsonObj.has("globalInterrupts")) 
		{
			JSONArray globalInterruptsArray = scriptJsonObj.getJSONArray("globalInterrupts");
			if (globalInterruptsArray != null)
			{
				for (int i = 0; i < globalInterruptsArray.length(); i++)
				{
					JSONObject interruptJsonObj = globalInterruptsArray.getJSONObject(i);
					// getString throws JSONException when "cond" or "actions" is missing, which
					// stops the rest of this panel; entries already put stay in the map.
					String condition = interruptJsonObj.getString("cond");
					String actions = interruptJsonObj.getString("actions");
					mGlobalInterruptsMap.put(condition, actions);
				}
			}
		}

		// Add interrupts
		if (scriptJsonObj.has("interrupts"))
		{
			JSONArray localInterruptsArray = scriptJsonObj.getJSONArray("interrupts");
			if (localInterruptsArray != null)
			{
				// A new map is built and stored whole, so the panel's earlier local interrupts are
				// replaced rather than merged.
				HashMap<String, String> interruptsMap = new HashMap<String, String>();
				for (int i = 0; i < localInterruptsArray.length(); i++)
				{
					JSONObject interruptJsonObj = localInterruptsArray.getJSONObject(i);
					interruptsMap.put(interruptJsonObj.getString("cond"), interruptJsonObj.getString("actions"));
				}

				mLocalInterruptsMap.put(Integer.toString(panel.getPanelid()), interruptsMap);
			}
		}
	}
}

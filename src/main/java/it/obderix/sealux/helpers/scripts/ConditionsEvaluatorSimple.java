/*
 * Stores script variables as strings and evaluates single comparisons such as "var1==10" over
 * them. Every set writes the value into the shared global scope and, for a panel id other than -1,
 * into that panel's map too. compare reads the panel map when one exists and the shared map
 * otherwise. Before splitting a condition, prepareCommand writes system values and then "$(name)"
 * references into it. expression then compares == and != as text and the other operators as
 * numbers.
 */
package it.obderix.sealux.helpers.scripts;

import android.content.Context;

import it.obderix.sealux.ArcaApp;

import java.util.HashMap;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionsEvaluatorSimple extends ConditionsEvaluator
{
	private static Logger Log = LoggerFactory.getLogger(ConditionsEvaluatorSimple.class.getSimpleName());

	private final static void DEBUG(String text)
	{
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			Log.debug(text);
	}

	private final static void ERROR(String text)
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
	private HashMap<String, String> mGlobalScope = new  HashMap<String, String>();
	/**
	 * Maps a panel id to that panel's variables. The shared map above receives every value set for
	 * any panel, so the last panel to set a name decides its shared value.
	 */
	private HashMap<Integer, HashMap<String, String>> mPanelsScopeMap = new HashMap<Integer, HashMap<String,String>>();

	//================================================================================
	// Constructors
	//================================================================================
	public ConditionsEvaluatorSimple(final Context context)
	{
	}

	/**
	 * Runs fixed scenarios whose results appear only in the debug log. After var1 is set to 1, 2
	 * and 3 for panels 10, 11 and 12, the shared scope holds 3, so "var1==1" is true for panel 10
	 * but false for -1.
	 */
	public void test()
	{
		try
		{
			create();
			createPanelScope(10);
			set("area", "1234", 10);
			set("building.1234.lights", "1", 10);
				
			compare("building.$(area).lights == 1", 10);
		
			destroy();
		
			create();
			createPanelScope(10);
			createPanelScope(11);
			createPanelScope(12);
			set("var1", "1", 10);
			set("var1", "2", 11);
			set("var1", "3", 12);
		
			compare("var1==1", 10);
			compare("var1==1", -1);
			compare("var1==2", 11);
			compare("var1==3", 12);
		
			destroy();
		
		
			create();
			createPanelScope(10);
			createPanelScope(11);
			createPanelScope(12);
			set("var1", "10", 10);
			set("var1", "20", 11);
			set("var1", "30", 12);
		
			compare("var1==10", 10);
			compare("var1==10", -1);
			compare("var1==20", 11);
			compare("var1==30", 12);
		
			destroy();
		}
		catch (Throwable t)
		{
			ERROR("Exception on evaluating expression:", t);
		}
	}

	@Override
	public void init()
	{
		// super.init runs destroy and create again before rebuilding the scopes.
		create();
		super.init();
	}

	@Override
	public void deinit()
	{
		super.deinit();
	}

	//================================================================================
	// Public Methods
	//================================================================================
	@Override
	public void createPanelScope(final int panelId)
	{
		// Always installs an empty map, so calling it for a panel that already has a scope drops
		// that panel's variables.
		HashMap<String, String> map = new HashMap<String, String>(); 
		mPanelsScopeMap.put(panelId, map);
	}

	@Override
	public void removePanelScope(final int panelId)
	{
		mPanelsScopeMap.remove(panelId);
	}

	/**
	 * The value is trimmed and every single quote is removed, so " 'on' " is stored as on.
	 */
	@Override
	public void set(final String key, final String value, final int panelId) throws Exception
	{
		// Start
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("Start set(" + key + "," + value + "," + panelId + ")");

		// Strip single quotes from the value
		String finalValue = value.trim().replaceAll("\'","");

		if (panelId == -1)
		{
			mPanelsScopeMap.clear();
		}
		else
		{
			HashMap<String, String> scopeMap = mPanelsScopeMap.get(panelId);
			scopeMap.put(key, finalValue);
		}

		// Set global variable
		mGlobalScope.put(key, finalValue);

		// End
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("End set()");
		return;
	}

	/**
	 * With -1, and no scope stored under -1, the shared map is read; any other id reads that
	 * panel's map. An unknown name returns null.
	 */
	@Override
	public String get(final String key, final int panelId) throws Exception
	{
		// Start
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("Start get(" + key + " ," + panelId + ")");

		HashMap<String, String> scopeMap = null;
		if (panelId == -1 && !mPanelsScopeMap.containsKey(panelId))
		{
			scopeMap = mGlobalScope;
		}
		else
		{
			scopeMap = mPanelsScopeMap.get(panelId);
		}

		String value = scopeMap.get(key);
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("End get(" + value + ")");
		return value;
	}

	@Override
	public boolean compare(final String condition, final int panelId) throws Exception
	{
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("Start compare(" + condition + " ," + panelId + ")");

		HashMap<String, String> scopeMap = null;
		// Uses the panel scope only when one exists for that id; otherwise, including for -1, uses
		// the shared map.
		if (panelId != -1 && mPanelsScopeMap.containsKey(panelId))
		{
			scopeMap = mPanelsScopeMap.get(panelId);
		}
		else
		{
			scopeMap = mGlobalScope;
		}

		// An empty condition is always true
		boolean result = condition.isEmpty();

		// An empty condition has no operator, so keyVal keeps its single element and the result
		// stays true. A non-empty condition with no operator, or with nothing after it such as
		// "a==", stays false.
		String parsedCondition = prepareCommand(condition, panelId);

		String operator = "unknown";
		String[] keyVal = {""}; 
		// The two-character operators are tested before their one-character prefixes: ">=" before
		// ">" keeps "x>=5" from splitting into "x" and "=5". Only the first two pieces are used.
		if (parsedCondition.contains("=="))
		{
			operator = "==";
			keyVal = parsedCondition.split("==");
		}
		else
		if (parsedCondition.contains("!="))
		{
			operator = "!=";
			keyVal = parsedCondition.split("!=");
		}
		else
		if (parsedCondition.contains(">="))
		{
			operator = ">=";
			keyVal = parsedCondition.split(">=");
		}
		else
		if (parsedCondition.contains(">"))
		{
			operator = ">";
			keyVal = parsedCondition.split(">");
		}
		else
		if (parsedCondition.contains("<="))
		{
			operator = "<=";
			keyVal = parsedCondition.split("<=");
		}
		else
		if (parsedCondition.contains("<"))
		{
			operator = "<";
			keyVal = parsedCondition.split("<");
		}

		if (keyVal.length > 1)
		{
			String key = keyVal[0].trim(); 
			String val = keyVal[1];

			// Remove common strings
			val = keyVal[1].trim().replaceAll("\'","");

			// Remove strings
			val = val.replaceAll("\\\"","");

			// When the key names no variable, the key text itself is compared: "5 > 3" gives
			// expression(">", "5", "3"), which is true. With panel 10 holding var1=10, "var1==10"
			// compares "10" with "10".
			final String actValue = scopeMap.get(key);
			if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
				DEBUG("keyVal " + keyVal[0] + " " + keyVal[1] + " " + actValue + " " + val);
			try
			{
				if (actValue == null)
				{
					if (key == null)
					{
						result = false;
					}
					else
					{
						result = expression(operator, key, val);
					}
				}
				else
				{
					result = expression(operator, actValue, val);
				}
			}
			catch(Throwable t)
			{
				ERROR("Error comparing " + key + operator + actValue, t);
			}

			if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
				DEBUG(condition + " result:" + result);
		}	

		// End
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("End compare(" + result + ")");
		return result;
	}

	//================================================================================
	// Private Methods
	//================================================================================

	private boolean expression(String operator, String leftVal, String rightVal)
	{
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("Start expression(" + leftVal + operator + rightVal + ")");
	
		boolean isTrue = false;

		try
		{
			// == and != compare exact text, so "1.0"=="1" is false; the others parse both sides as
			// double, so "10">"9" is true. A side that doesn't parse throws NumberFormatException,
			// which is caught below to give false.
			switch (operator)
			{
			case "==":
				if (leftVal.compareTo(rightVal) == 0)
					isTrue = true;
				break;
			case "!=":
				if (leftVal.compareTo(rightVal) != 0)
					isTrue = true;
				break;
			case ">":
				if (Double.parseDouble(leftVal) > Double.parseDouble(rightVal))
					isTrue = true;
				break;
			case ">=":
				if (Double.parseDouble(leftVal) >= Double.parseDouble(rightVal))
					isTrue = true;
				break;
			case "<":
				if (Double.parseDouble(leftVal) < Double.parseDouble(rightVal))
					isTrue = true;
				break;
			case "<=":
				if (Double.parseDouble(leftVal) <= Double.parseDouble(rightVal))
					isTrue = true;
				break;
			}
		}
		catch (Throwable t)
		{
			ERROR("Exception comparing string:" + leftVal+operator+rightVal, t);
			if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
				DEBUG("End expression(false)");
			return false;
		}

		// End
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("End expression(" + isTrue + ")");

		return isTrue;
	}

	@Override
	public String prepareCommand(final String input, final int panelId) throws Exception
	{
		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("Start prepareCommand: " + input);
	
		String preparedCommand = input;

		// System variables
		preparedCommand = ConditionsEvaluator.replaceSystemVariables(input);

		// Each round takes the first "$(name)" left, looks the name up with get for this panel and
		// replaces every copy of that reference. The 100-round cap ends the loop when a
		// replacement leaves a match in the text.
		for (int i=0; i<100; i++)
		{
			final Matcher m = detectVarPattern.matcher(preparedCommand);
			if (m.find())
			{
				final String var = m.group(1);
				final String value = get(var, panelId);
				final String replaceString = "$(" + var + ")";

				if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
					DEBUG("replace :" + replaceString);

				if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
					DEBUG("with value:" + value);

				preparedCommand = preparedCommand.replace(replaceString, value);
			}
			else
			{
				// No match. Stop
				break;
			}
		}

		if (ArcaApp.ENABLE_LOGS_CONDITION_EVALUATOR)
			DEBUG("End prepareCommand: " + preparedCommand);
		return preparedCommand;
	}

	@Override
	public void create()
	{
	}

	/**
	 * Clears both scopes; create does nothing here, so the same maps are reused.
	 */
	@Override
	public void destroy()
	{
		mPanelsScopeMap.clear();
		mGlobalScope.clear();
	}
}

/*
 * Runs a script of actions one step at a time on an Android Handler. Each step is a raw JSON
 * value: a string is a command routed by its prefix, an integer is a delay before the next step,
 * and an object is a typed action that posts a UI event, changes a variable, sends a frame, or
 * moves the position. The runnable reads the entry at mCurrentPosition and hands it to
 * handleAction, which performs it, moves the position and reposts the runnable with any delay.
 * When the position passes the end, the listener, if one is set, is notified. mActions and
 * mCurrentPosition are the shared state: test and jump move the position, macros grow the list,
 * and execute() resets both.
 */
package it.obderix.sealux.helpers.scripts;

import android.os.Handler;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.ChangeAreaEvent;
import it.obderix.sealux.events.OpenAlertEvent;
import it.obderix.sealux.events.OverlayEvent;
import it.obderix.sealux.events.PanelTransactionEvent;
import it.obderix.sealux.events.PopupEvent;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.SimpleHttpURLConnection;
import it.obderix.sealux.protocol.TCPClient;
import it.obderix.sealux.protocol.generic.PCmdDomoLed;
import it.obderix.sealux.protocol.generic.PCmdSimple;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionPerformer {

    /**
     * Working list for the current run. It starts as a copy of mGivenActions and can grow while
     * running, because macro entries are inserted into it.
     */
    private List<Object> mActions;
    /**
     * The constructor's entries, kept apart so each execute() can rebuild mActions without entries
     * inserted by macros.
     */
    private List<Object> mGivenActions;
    /**
     * Index of the next entry to run. Test and jump can push it past the end, and the next step
     * then reports completion instead of running anything.
     */
    private int mCurrentPosition;
    private OnActionPerformerListener mListener;


	/**
	 * Captures the digits after "cmd_type:". For example, "cmd_type:12|x" yields 12.
	 */
	private final Pattern cmdTypePattern;
	/**
	 * Messages are logged under the TCPClient simple name, so filter on that name to see them.
	 */
	private static Logger Log = LoggerFactory.getLogger(TCPClient.class.getSimpleName());
	private Handler mHandler;
	/**
	 * Checked only at the start of each step, so work already handed to other threads (tcp, http)
	 * still finishes.
	 */
	private boolean interrupt = false;
	
	/**
	 * Logs only when ENABLE_LOGS_ACTIONS is set. Callers test the flag too, so they skip building
	 * the message string when logging is off.
	 */
	private static void DEBUG(String message) {
		if(ArcaApp.ENABLE_LOGS_ACTIONS)
			Log.debug(message);
	}
	
	private static void ERROR(String message) {
		Log.error(message);
	}
	
	private static void ERROR(String message, Throwable throwable) {
		Log.error(message, throwable);
	}

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so construct on a
     * thread that has one. Every step then runs on that thread. A JSONException can come from
     * re-parsing the given array.
     */
    public ActionPerformer(JSONArray actions) throws JSONException {
    	this.bus = EventBus.getDefault();
    	cmdTypePattern = Pattern.compile("cmd_type:(\\d+)");
        // work on a copy of the given array
        actions = new JSONArray(actions.toString());

        // Entries keep their parsed JSON types. Only values parsed as Integer count as delays; any
        // other number falls to the unknown-action branch.
        mActions = new ArrayList<Object>();
        for (int i = 0; i < actions.length(); i++) {
            mActions.add(actions.get(i));
        }
        mGivenActions = new ArrayList<Object>(mActions);
        mHandler = new Handler();
        
        mListener = null;
    }

    /**
     * With an empty list nothing is posted and the listener is never called. Calling this while a
     * run is still posting cancels its pending step and starts again from the beginning.
     */
    public void execute() {
    	mHandler.removeCallbacks(mActionRunnable);
    	// Clears a previous interrupt() so the same performer can run again.
    	interrupt = false;
        // each run starts from the given actions, without the macros that an earlier run inserted
        mActions = new ArrayList<Object>(mGivenActions);
        if (mActions.size() > 0) {
			mCurrentPosition = 0;
			mHandler.post(mActionRunnable);
        }
    }
    
    /**
     * One step of the run. The next step is posted only from handleAction, so the chain ends when
     * this returns early: on interrupt, at the end of the list, or after an exception.
     */
    Runnable mActionRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				if(interrupt)
					return;
				if(ArcaApp.ENABLE_LOGS_ACTIONS)
					DEBUG(" current position: "+mCurrentPosition+" mActions:"+mActions.size());
				// A test or jump that overshoots the end also lands here, so the listener is still
				// called once.
				if (mCurrentPosition < mActions.size()) {
	                Object actionObj = mActions.get(mCurrentPosition);
	                if(ArcaApp.ENABLE_LOGS_ACTIONS)
	                	DEBUG("  action:"+actionObj);
	                handleAction(actionObj);
	            } else {
	            	if(mListener!=null)
	            		mListener.onActionsCompleted();
	            }
			}
			catch (Throwable e) {
				ERROR("Exception on position:" + mCurrentPosition, e);
			}
		} 
	};

    /**
     * Performs one entry, decides whether to advance by one, and always reposts the next step.
     * Worked example: for ["a", 500, "b"], "a" is sent and the next step is posted with 0 delay;
     * 500 sets the delay, so "b" runs about 500 ms later.
     */
    private void handleAction(Object actionObj) {
        // Only an Integer entry sets this, so a delay always applies before the entry that follows
        // it.
        long delay = 0;
        boolean increasePosition = true;
        // Set for every string command and for led, so a polling refresh follows them.
        boolean needRefresh = false;
        // Remembered so the catch block can tell whether the position already moved before the
        // throw.
        int startPosition = mCurrentPosition;
		try {
			increasePosition = true;
			if(actionObj instanceof String) {
				needRefresh = true;
				String command = (String) actionObj;
		   		// Prefix checks run on the result of prepareCommand, not on the raw string.
		   		command = ArcaApp.get().getCondEvaluator().prepareCommand(command, -1);
		        // tv and avc entries are only logged. They still count as a step and still trigger
		        // a refresh.
		        if(command.startsWith("tv:")) {
		        	ERROR("Unimplemented action:"+actionObj);
		        }
		        else if(command.startsWith("http:")) {
		        	executeHttp(command);
		        }
		        else if(command.startsWith("gw:")) {
		        	executeGwCommand(command);
		        } 
		        else if(command.startsWith("avc:")) {
		        	ERROR("Unimplemented action:"+actionObj);
		        }
		        else if(command.startsWith("tcp:")) {
		        	executeTCP(command);
		        } 
		        else {
		        	//Simple command
		        	sendSimpleCommand(command);
		        }
	        }
			else if(actionObj instanceof Integer) {
				increasePosition = true;
				delay = (Integer)actionObj;
			}
			else if(actionObj instanceof JSONObject) {
				// Based on the action type, we do different things
				JSONObject actionObjJson = (JSONObject) actionObj;
				// A missing "type" throws here and is handled by the outer catch, which skips the
				// entry. An unrecognised type matches no branch, so the position just advances.
				String actionType = actionObjJson.getString("type");
				if (actionType.equals("overlay")) {
					executeOverlay(actionObjJson);
				} else if (actionType.equals("view")) {
					executeView(actionObjJson);
				} else if (actionType.equals("area")) {
					executeArea(actionObjJson);
				} else if (actionType.equals("popup")) {
					executePopup(actionObjJson);
				} else if (actionType.equals("alert")) {
					executeAlert(actionObjJson);
				} else if (actionType.equals("test")) {
					// a successful test or jump has already moved the position
					increasePosition = !executeTest(actionObjJson);
				} else if (actionType.equals("macro")) {
					increasePosition = true;
					executeMacro(actionObjJson);
				} else if (actionType.equals("jump")) {
					increasePosition = !executeJump(actionObjJson);
				} else if (actionType.equals("set")) {
					increasePosition = true;
					executeSet(actionObjJson);
				} else if (actionType.equals("pstar")) {
					increasePosition = true;
					executePStar(actionObjJson);
				} else if (actionType.equals("app")) {
					increasePosition = true;
					executeApp(actionObjJson);
				} else if(actionType.equals("led")) {
					increasePosition = true;
					needRefresh = true;
					executeLed(actionObjJson);
				}
			} else {
				ERROR("Unknown action:"+actionObj);
			}
			if(increasePosition)	
				mCurrentPosition++;
			// Runs after the position has moved, so if refresh() throws, the catch sees a moved
			// position and does not advance a second time.
			if(needRefresh)
				ArcaApp.get().getAVPollingMgr().refresh();
		} 
		catch (Throwable e) {
			ERROR("Exception on handle action:"+actionObj, e);
			// Advance only when nothing moved the position yet, so a step that already jumped is
			// not shifted again.
			if(mCurrentPosition == startPosition)
				mCurrentPosition++;
		}
        // The repost sits outside the try, so the sequence continues after a failed action. If a
        // throw happens before the position moves, that action is skipped.
        mHandler.postDelayed(mActionRunnable, delay);
    }
    
    /**
     * The connection runs on the normal-priority handler's thread, so the script goes on at once
     * without waiting for the send. Worked example: "tcp:host@4000:PING" gives address "host",
     * port 4000 and message "PING". A string the pattern does not match is dropped without a log,
     * and a non-numeric port is logged as an exception.
     */
    private void executeTCP(final String command) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeTCP: "+command);
    	try {
        	ArcaApp.get().getNormalPriorityHandler().post(new Runnable() {
        		@Override
        		public void run() {
					Pattern p = Pattern.compile("tcp:([^@]+)@([^:]+):(.*)"); 
					Matcher matcher = p.matcher(command);
					if (matcher.find()) {
						try {
							MatchResult matchResult = matcher.toMatchResult();
							final String address = matchResult.group(1);
							final Integer port = Integer.parseInt(matchResult.group(2));
							final String message = matchResult.group(3);
							// Starting at 0 permits, the callback's single release lets the
							// one-permit acquire below succeed.
							final Semaphore semaphore = new Semaphore(0);
							// A fresh client is made for each command, with retries turned off.
							final TCPClient tcpClient = new TCPClient(address, port, null, false);
		    				tcpClient.setNeedRetry(false);
		    				tcpClient.startClient();
		    				tcpClient.sendMessageWithCallback(message, new Runnable() {
								@Override
								public void run() {
									semaphore.release();
								}
							});
		    				// Waits at most one second for the send callback. The result is
		    				// ignored and the client is stopped either way.
		    				semaphore.tryAcquire(1, TimeUnit.SECONDS);
		    				tcpClient.stopClient();
						} 
						catch (Throwable e) {
							ERROR("Exception on sending tcp command", e);
						}
					} 	
				}
			});
		} catch (Throwable e) {
			ERROR("Exception sending tcp message", e);
		}
    }
    
   
    /**
     * The app to start is read from the "android" key. A missing key is logged and nothing starts.
     */
    private void executeApp(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeApp: "+actionObjJson);
    	try {
			String appName = actionObjJson.getString("android");
			ArcaApp.get().startExternalApp(appName);
		} catch (Throwable e) {
			ERROR("Exception opening external app", e);
		}
    }
    
    /**
     * identity defaults to the empty string when absent. "frame" is required, and without it
     * nothing is sent.
     */
    private void executePStar(JSONObject actionObjJson) {
		if(ArcaApp.ENABLE_LOGS_ACTIONS)
			DEBUG("Start executePStar: "+actionObjJson);
		try {
			 String identity = "";
			if (actionObjJson.has("identity"))
				 identity = actionObjJson.getString("identity"); 
			 JSONObject jsonFrame = actionObjJson.getJSONObject("frame"); 
			 ProtocolService.sendRawProtocolFrame(jsonFrame, identity, null);
		} catch (Throwable e) {
			ERROR("Exception sending pstar message", e);
		}
	}
    
    /**
     * The whole command, including its "http:" prefix, is passed to sendGet on another thread.
     * Failures are only logged there.
     */
    private void executeHttp(final String url) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeHttp: "+url);
   		ArcaApp.get().postNormalThread(this, new Runnable() {
			@Override
			public void run() {
				try {
					SimpleHttpURLConnection.sendGet(url);
				} catch (Throwable throwable) {
			   		ERROR("Exception sending http message", throwable);
				}
			}
		});
    }

    /**
     * Worked example: "gw:type:0|handshake:1|count:1|cmd_type:7|x" loses the header and every
     * "!###", leaving "cmd_type:7|x" with cmd_type 7. A header with other values, such as count:2,
     * stays in the message. The return value is always false and is not used.
     */
    private boolean executeGwCommand(final String command) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeGwCommand: "+command);
        try {
            String message = command.replaceAll("gw:type:0\\|handshake:\\d\\|count:1\\|", "");
            message = message.replaceAll("!###", "");

            Matcher cmdTypeMatcher = cmdTypePattern.matcher(message);
            
            // Without a cmd_type nothing is sent.
            if (cmdTypeMatcher.find()) {
                int cmd_type = Integer.parseInt(cmdTypeMatcher.group(1));
                
                if(ArcaApp.ENABLE_LOGS_ACTIONS)
                	DEBUG("cmdType:"+cmd_type);
                ProtocolService.sendGwCommand(null, cmd_type, message);
            }
        } catch (Throwable e) {
        	ERROR("Exception on executeGwCommand", e);
        }
        return false;
    }

    /**
     * There is no try block here, so a failure reaches handleAction's outer catch.
     */
    private void sendSimpleCommand(final String command) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start sendSimpleCommand: "+command);
    	PCmdSimple simpleCmd = new PCmdSimple(command, ObjectStore.get().getSelectedAVTerminal());
        ProtocolService.sendCommand(null, simpleCmd);
    }

    /**
     * Stores the "cond" text under the "var" name. It then posts AsObjectUpdate on the bus field,
     * which is the only action that uses that field rather than EventBus.getDefault().
     */
    private void executeSet(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeSet: "+actionObjJson);
    	try {
    		String resourceID = actionObjJson.getString("var");
    		String newValue = actionObjJson.getString("cond");
	
    		ArcaApp.get().getCondEvaluator().set(resourceID, newValue, -1);
    		bus.post(new AsObjectUpdate());
    	}
    	catch (Throwable e) {
			ERROR("Exception sececuting set", e);
		}
    }

    /**
     * Returns true only when the condition is false and the step count parsed. The position is
     * then moved by steps, counted from the test itself. Worked example: at position 3 with steps
     * 2, a false condition gives 5 and a true one gives 4. A missing key or non-number returns
     * false, so the run just advances by one.
     */
    private boolean executeTest(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeTest: "+actionObjJson);
    	try {
    		String test = actionObjJson.getString("cond");
    		String skipSteps = actionObjJson.getString("steps");
    		boolean result = ArcaApp.get().getCondEvaluator().compare(test, -1);
    		if (result == false) {
    			mCurrentPosition += Integer.parseInt(skipSteps);
    			return true;
    		}
    	}
    	catch (Throwable e) {
			ERROR("Exception sending pstar message", e);
		}
    	return false;
    }

    /**
     * Unconditional form of the test move, using the same arithmetic. If "steps" fails to parse,
     * the position is left unchanged before the throw, and handleAction advances by one.
     */
    private boolean executeJump(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeJump: "+actionObjJson);
    	try {
			String skipSteps = actionObjJson.getString("steps");
			mCurrentPosition += Integer.parseInt(skipSteps);
			return true;
		} 
    	catch (Throwable e) {
			ERROR("Exception sending pstar message", e);
		}
    	return false;
    }

    private void executeMacro(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeMacro: "+actionObjJson);
    	try {
    		String macroName = actionObjJson.getString("macro");
    		executeDirectMacro(macroName);
    	}
    	catch (Throwable e) {
			ERROR("Exception while executing macro:", e);
		}
    }
    
    /**
     * The macro text is looked up by name and must be a JSON array. A null value inserts nothing,
     * and a parse failure is logged with nothing inserted. Inserted entries can themselves be
     * macros, and each is expanded when reached.
     */
    private void executeDirectMacro(String macroName) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeDirectMacro: "+macroName);
    	try {
    		String macroValue = ArcaApp.get().getCondEvaluator().get(macroName, -1);
    		if (macroValue != null) {
    			if(ArcaApp.ENABLE_LOGS_ACTIONS) 
    				DEBUG("macro value:"+macroName);
    			JSONArray macroJson = new JSONArray(macroValue);
    			if(ArcaApp.ENABLE_LOGS_ACTIONS) 
    				DEBUG("macroJson:"+macroJson);
    			for (int i=0; i<macroJson.length(); i++) {
    				// Inserts the macro's entries right after the current action, so they run
    				// next, before the rest. Test or jump offsets after this point count the
    				// inserted entries, until execute() starts again from the given list.
    				mActions.add(mCurrentPosition+1+i, macroJson.get(i));
    			}
    		}
    	}
    	catch (Throwable e) {
			ERROR("Exception while executing macro:", e);
		}
    }
    
    /**
     * Only position "fixed" makes the overlay pinned. A missing alpha throws before posting, and
     * an empty panel name posts nothing.
     */
    private boolean executeOverlay(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeOverlay: "+actionObjJson);
        try {
			String panelName = actionObjJson.getString("panel");
			String position = actionObjJson.getString("position");
			boolean pinned = position.equals("fixed");
			float opacity = (float) actionObjJson.getDouble("alpha");

			if (!panelName.equals("")) {
				EventBus.getDefault().post(new OverlayEvent(panelName, pinned, opacity));
			}
		}
        catch (Throwable e) {
			ERROR("Exception on executeOverlay", e);
		} 
    	return false;
    }
    
    /**
     * Posts a panel change only for a non-empty panel name.
     */
    private boolean executeView(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeView: "+actionObjJson);
        try {
			String panelName = actionObjJson.getString("panel");
			if (!panelName.equals("")) {
				EventBus.getDefault().post(new PanelTransactionEvent(panelName));
			}
		}
        catch (Throwable e) {
			ERROR("Exception on executeView", e);
		} 
    	return false;
    }
    
    /**
     * Unlike overlay and view, this posts even when the panel name is empty.
     */
    private boolean executePopup(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executePopup: "+actionObjJson);
        try {
			String panelName = actionObjJson.getString("panel");
			EventBus.getDefault().post(new PopupEvent(panelName));
		} 
        catch (Throwable e) {
			ERROR("Exception on executePopup", e);
		} 
        return false;
    }
    
    /**
     * All four keys are required. If any is missing, the alert is not posted, and autoDismiss must
     * be readable as an int.
     */
    private boolean executeAlert(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeAlert: "+actionObjJson);
        try {
			String title = actionObjJson.getString("title");
			String message = actionObjJson.getString("message");
			String dismissButtonText = actionObjJson.getString("dismissButton");
			int autoDismissTime = actionObjJson.getInt("autoDismiss");
			OpenAlertEvent event = new OpenAlertEvent();
			event.title = title;
			event.message = message;
			event.dismissTxt = dismissButtonText;
			event.autoDismissTime = autoDismissTime;
			EventBus.getDefault().post(event);
		}
        catch (Throwable e) {
			ERROR("Exception on executeAlert", e);
		} 
        return false;
    }
    
    /**
     * res_id is resolved through the panels manager, and only an instrument of type "asobj" is
     * used. Its value is parsed as the LED id; for example, value "12" sends PCmdDomoLed(12,
     * remote, command). Any other result is logged together with the current panel id.
     */
    private void executeLed(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeLed: "+actionObjJson);
    	try {
    		int asID = actionObjJson.getInt("res_id");
    		String remoteCommand = actionObjJson.getString("remote");
    		String subremoteCommand = actionObjJson.getString("command");
			Instrument ledInstrument = ArcaApp.get().getPanelsManager().resolveResource(asID);
			
			if(ledInstrument != null && ledInstrument.getInst_type().equals("asobj")) {
				int ledID = Integer.parseInt(ledInstrument.getValue());
				ProtocolService.sendCommand(null, new PCmdDomoLed(ledID, remoteCommand, subremoteCommand));
			}
			else {
				ERROR("Unknown resource for panel: "+asID+" currpanel id:"+ArcaApp.get().getPanelsManager().getCurrentPanelID());
			}
    	}
    	catch(Throwable t) {
    		ERROR("Exception executing led", t);
    	}
    }

    
    /**
     * Posts the area name as given, even when empty. A missing "area" key is logged.
     */
    private boolean executeArea(JSONObject actionObjJson) {
    	if(ArcaApp.ENABLE_LOGS_ACTIONS)
    		DEBUG("Start executeArea: "+actionObjJson);
        try {
			String areaName = actionObjJson.getString("area");
			EventBus.getDefault().post(new ChangeAreaEvent(areaName));
			
		} 
        catch (Throwable e) {
			ERROR("Exception on executeArea", e);
		} 
        return false;
    }
    
    /**
     * Does not remove the already posted step; that step sees the flag and ends the chain.
     * execute() clears the flag again.
     */
    public void interrupt() {
    	interrupt = true;
    }
    
    /**
     * Set to the default EventBus by the constructor. Replacing it changes only where set actions
     * post their update.
     */
    public EventBus bus;

	/**
	 * The listener is read only when a run reaches the end, so it can be set or replaced before
	 * then.
	 */
	public void setListener(OnActionPerformerListener listener) {
		mListener = listener;	
	}

}

/*
 * Routes JSON action requests to a REST door-lock handler and supplies it with a public-key
 * certificate fetched from the configured server. init requests a JSON reply, Base64-decodes its
 * result.certificate string and keeps the text in mCertificate. setAction maps the payload's
 * "type" to an ActionTypes constant. For door-lock actions it calls init once more if no
 * certificate is held, then passes the certificate text and the payload's oid to
 * DoorLockService.setActionRest. deinit empties the per-oid cache of DoorLockService objects that
 * getDoorLockService fills on demand.
 */
package it.obderix.sealux.helpers.passy;

import android.util.Base64;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.passy.constants.ActionTypes;
import it.obderix.sealux.helpers.passy.services.DoorLockService;
import it.obderix.sealux.protocol.SimpleHttpURLConnection;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassyManager implements ArcaManager{
	private static Logger Log = LoggerFactory.getLogger(PassyManager.class.getSimpleName());
	
	/**
	 * Debug output appears only when ArcaApp.ENABLE_LOGS_DATA is set, while the ERROR overloads
	 * log every time.
	 */
	private static void DEBUG(String log){
		if(ArcaApp.ENABLE_LOGS_DATA)
			Log.debug(log);
	}
	private static void ERROR(String log){
		Log.error(log);
	}
	private static void ERROR(String log, Throwable e){
		Log.error(log, e);
	}
	

	/**
	 * One DoorLockService per object id, created by getDoorLockService and dropped by deinit.
	 */
	private HashMap<Long, DoorLockService> mDoorLockServices = new HashMap<Long, DoorLockService>();
	/**
	 * Holds the decoded certificate text, and setAction treats length zero as "not fetched yet".
	 */
	private StringBuffer mCertificate = null;
	
	/**
	 * Initializes the PassyManager
	 */
	@Override
	public void init(){
		try {
			// A fresh buffer is made before the request, so a failed fetch leaves it empty rather
			// than holding older text, and setAction sees length zero.
			mCertificate = new StringBuffer();
			final String url = "http://" + PreferenceUtil.getServerAddress() + ":9998/nxw/api/pas/access/v1/accesscontrol/getcert";
			String certificate = SimpleHttpURLConnection.sendGet(url);
			JSONObject object = new JSONObject(certificate);
			byte[] ret = Base64.decode(object.getJSONObject("result").getString("certificate"), Base64.DEFAULT);
			
			mCertificate.append(new String(ret, "UTF-8"));
		}
		catch(Throwable e){
			ERROR("Exception on fetch certificate", e);
		}
	}
	
	/**
	 * De-initializes the PassyManager
	 */
	@Override
	public void deinit(){
		
		mDoorLockServices.clear();
	}

	/**
	 * Outcome of setAction, where UNAVAILABLE is the default when no request is sent or the
	 * request throws.
	 */
	public enum ActionResult{
		SUCCESS,
		UNLOCK_STILL_EARLY,
		UNAVAILABLE,
		FAIL
	}
	
	/**
	 * Set an action
	 * @param payload action description with "type" and "oid"
	 * @return result of the action, or null if the type is unknown
	 * @throws Exception
	 */
	public ActionResult setAction(JSONObject payload) throws Exception{
		String type = payload.getString("type");
		long oid = payload.getLong("oid");
		
		// Unrecognised type text makes fromString return null, and setAction then returns null
		// instead of an ActionResult.
		ActionTypes action = ActionTypes.fromString(type);
		if(action == null)
			return null;
		ActionResult ret = ActionResult.UNAVAILABLE;
		
		switch(action.getType()){
			case DOOR_LOCK:
				// The first check triggers one refetch, and the second leaves the result
				// UNAVAILABLE if that refetch also produced nothing.
				if(mCertificate.length() == 0)
					init();
				if(mCertificate.length() == 0)
					break;
				ret = DoorLockService.setActionRest(action, payload, mCertificate.toString(), oid);
				break;
			case NOT_DEFINED:
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * Get or create the Door lock service with Mobj ID
	 * @param oid - Memobj ID
	 * @return Door Lock service
	 */
	private DoorLockService getDoorLockService(long oid){
		// The first call for an oid creates and stores the service, and later calls return that
		// same instance.
		DoorLockService service = null;
		if(!mDoorLockServices.containsKey(oid))
		{
			service = new DoorLockService(oid);
			mDoorLockServices.put(oid, service);
		}
		else
			service = mDoorLockServices.get(oid);
	
		return service;
	}
}
